/*
 * Task statistics for one period, where successRate and the average time are stored values, not
 * computed here from the counts.
 */
package com.raldenor.domain.server.model

data class TaskAnalytics(
    val period: String,
    val totalTasks: Long,
    val completedTasks: Long,
    val failedTasks: Long,
    val pendingTasks: Long,
    val successRate: Double,
    val avgCompletionTimeMs: Long,
    val tasksByType: Map<String, Long>,
    val dailyBreakdown: List<DailyTaskStat>
)
