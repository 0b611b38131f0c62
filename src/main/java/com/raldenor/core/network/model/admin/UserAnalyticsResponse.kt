/*
 * Gson model of one reporting period's user counts and retention rate, with per-day figures held
 * as a list of DailyUserStats.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class UserAnalyticsResponse(
    val period: String,
    @SerializedName("new_registrations") val newRegistrations: Long,
    @SerializedName("active_users") val activeUsers: Long,
    @SerializedName("churned_users") val churnedUsers: Long,
    @SerializedName("retention_rate") val retentionRate: Double,
    @SerializedName("daily_breakdown") val dailyBreakdown: List<DailyUserStats>,
)
