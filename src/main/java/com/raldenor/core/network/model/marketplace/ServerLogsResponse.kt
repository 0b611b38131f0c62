/*
 * Pairs the decoded log entries with the count the server sends alongside them.
 */
package com.raldenor.core.network.model.marketplace

data class ServerLogsResponse(
    val logs: List<ServerLogEntryResponse>,
    val count: Int
)
