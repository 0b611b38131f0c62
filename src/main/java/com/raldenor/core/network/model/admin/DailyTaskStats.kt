/*
 * One day's task totals by outcome and their average duration in milliseconds, mapped from
 * snake_case JSON keys.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class DailyTaskStats(
    val date: String,
    @SerializedName("created_tasks") val createdTasks: Long,
    @SerializedName("completed_tasks") val completedTasks: Long,
    @SerializedName("failed_tasks") val failedTasks: Long,
    @SerializedName("avg_duration_ms") val avgDurationMs: Long
)
