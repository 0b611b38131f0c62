/*
 * Holds one date's created, completed and failed task counts plus average duration in
 * milliseconds.
 */
package com.raldenor.domain.server.model

data class DailyTaskStat(
    val date: String,
    val createdTasks: Long,
    val completedTasks: Long,
    val failedTasks: Long,
    val avgDurationMs: Long
)
