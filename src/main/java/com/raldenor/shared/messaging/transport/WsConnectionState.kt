/*
 * Lists the four states a socket connection can report.
 */
package com.raldenor.shared.messaging.transport

enum class WsConnectionState { Connecting, Connected, Reconnecting, Disconnected }
