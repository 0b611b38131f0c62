/*
 * One day's node counts and average uptime, mapped from snake_case JSON keys through
 * SerializedName.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class DailyNodeStats(
    val date: String,
    @SerializedName("online_nodes") val onlineNodes: Long,
    @SerializedName("offline_nodes") val offlineNodes: Long,
    @SerializedName("avg_uptime_hours") val avgUptimeHours: Double
)
