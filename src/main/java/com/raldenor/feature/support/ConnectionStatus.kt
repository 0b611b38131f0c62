/*
 * Enumerates the four realtime link states stored in the chat state's connectionStatus.
 */
package com.raldenor.feature.support

enum class ConnectionStatus { CONNECTING, CONNECTED, DISCONNECTED, RECONNECTING }
