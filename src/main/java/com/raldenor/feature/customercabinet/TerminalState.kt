/*
 * Immutable terminal screen snapshot: output lines, pending command text, and connection status.
 */
package com.raldenor.feature.customercabinet

data class TerminalState(
    val lines: List<String> = emptyList(),
    val input: String = "",
    val connectionStatus: TerminalConnectionStatus = TerminalConnectionStatus.CONNECTING,
)
