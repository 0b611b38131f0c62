/*
 * Holds one period's task analytics, decoded by Gson with SerializedName mapping snake_case JSON
 * keys; only period uses its Kotlin name as the key.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * tasksByType maps each type name to a Long count, and dailyBreakdown keeps DailyTaskStats in the
 * JSON array's order.
 */
data class TaskAnalyticsResponse(
    val period: String,
    @SerializedName("total_tasks") val totalTasks: Long,
    @SerializedName("completed_tasks") val completedTasks: Long,
    @SerializedName("failed_tasks") val failedTasks: Long,
    @SerializedName("pending_tasks") val pendingTasks: Long,
    @SerializedName("success_rate") val successRate: Double,
    @SerializedName("avg_completion_time_ms") val avgCompletionTimeMs: Long,
    @SerializedName("tasks_by_type") val tasksByType: Map<String, Long>,
    @SerializedName("daily_breakdown") val dailyBreakdown: List<DailyTaskStats>
)
