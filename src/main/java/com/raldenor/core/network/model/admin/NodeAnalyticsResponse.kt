/*
 * Gson maps the snake_case JSON keys of a node analytics report onto these camelCase fields for
 * one reporting period.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Status counts arrive as a string-keyed map, and per-day figures as a list of DailyNodeStats
 * entries.
 */
data class NodeAnalyticsResponse(
    val period: String,
    @SerializedName("total_nodes") val totalNodes: Long,
    @SerializedName("new_nodes") val newNodes: Long,
    @SerializedName("avg_online_nodes") val avgOnlineNodes: Long,
    @SerializedName("avg_uptime_percent") val avgUptimePercent: Double,
    @SerializedName("avg_reliability_score") val avgReliabilityScore: Double,
    @SerializedName("nodes_by_status") val nodesByStatus: Map<String, Long>,
    @SerializedName("daily_breakdown") val dailyBreakdown: List<DailyNodeStats>,
)
