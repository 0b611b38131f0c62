/*
 * Lifecycle stages of a server terminal's socket connection, as shown to the user.
 */
package com.raldenor.feature.customercabinet

enum class TerminalConnectionStatus {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    ERROR,
}
