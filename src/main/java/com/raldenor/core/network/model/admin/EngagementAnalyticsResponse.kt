/*
 * Averages and power-user figures for one period, with per-day DailyEngagementStats rows in
 * daily_breakdown.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Both powerUsersCount and powerUsersPercent come straight from JSON; neither is computed from the
 * other here.
 */
data class EngagementAnalyticsResponse(
    val period: String,
    @SerializedName("avg_session_duration_minutes") val avgSessionDurationMinutes: Double,
    @SerializedName("avg_sessions_per_user") val avgSessionsPerUser: Double,
    @SerializedName("avg_tasks_per_user") val avgTasksPerUser: Double,
    @SerializedName("power_users_count") val powerUsersCount: Long,
    @SerializedName("power_users_percent") val powerUsersPercent: Double,
    @SerializedName("daily_breakdown") val dailyBreakdown: List<DailyEngagementStats>
)
