/*
 * Immutable node summary with totals, averages and a per-status count map that defaults to empty.
 */
package com.raldenor.feature.admin

data class NodeAnalyticsData(
    val totalNodes: Long,
    val newNodes: Long,
    val avgOnlineNodes: Long,
    val avgUptimePercent: Double,
    val avgReliabilityScore: Double,
    val nodesByStatus: Map<String, Long> = emptyMap(),
)
