/*
 * Holds one day's engagement figures read from JSON. @SerializedName maps the snake_case keys to
 * camelCase properties, and date stays an unparsed string.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class DailyEngagementStats(
    val date: String,
    @SerializedName("avg_session_minutes")
    val avgSessionMinutes: Double,
    @SerializedName("total_sessions")
    val totalSessions: Long,
    @SerializedName("avg_tasks_per_session")
    val avgTasksPerSession: Double
)
