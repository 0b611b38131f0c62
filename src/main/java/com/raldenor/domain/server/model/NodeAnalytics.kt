package com.raldenor.domain.server.model

// ── Analytics ──

data class NodeAnalytics(
    val period: String,
    val totalNodes: Long,
    val newNodes: Long,
    val avgOnlineNodes: Long,
    val avgUptimePercent: Double,
    val avgReliabilityScore: Double,
    val nodesByStatus: Map<String, Long>,
    val dailyBreakdown: List<DailyNodeStat>
)
