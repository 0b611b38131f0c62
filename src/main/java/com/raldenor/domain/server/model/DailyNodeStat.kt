/*
 * Holds one date's online and offline node counts and average uptime in hours.
 */
package com.raldenor.domain.server.model

data class DailyNodeStat(
    val date: String,
    val onlineNodes: Long,
    val offlineNodes: Long,
    val avgUptimeHours: Double
)
