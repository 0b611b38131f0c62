/*
 * Holds task counts, a success rate and average completion time; tasksByType defaults to an empty
 * map.
 */
package com.raldenor.feature.admin

data class TaskAnalyticsData(
    val totalTasks: Long,
    val completedTasks: Long,
    val failedTasks: Long,
    val pendingTasks: Long,
    val successRate: Double,
    val avgCompletionTimeMs: Long,
    val tasksByType: Map<String, Long> = emptyMap()
)
