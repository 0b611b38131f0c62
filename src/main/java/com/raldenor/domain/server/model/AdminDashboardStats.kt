/*
 * Immutable snapshot of admin dashboard metrics, stamped with the time in updatedAt.
 */
package com.raldenor.domain.server.model

import java.time.Instant

/**
 * No field has a default, so callers must supply every metric when constructing it.
 */
data class AdminDashboardStats(
    val totalUsers: Long,
    val activeUsers24h: Long,
    val totalNodes: Long,
    val onlineNodes: Long,
    val tasksToday: Long,
    val tasksCompletedToday: Long,
    val tasksFailedToday: Long,
    val creditsDistributedToday: Long,
    val avgTaskDurationMs: Long,
    val networkReliabilityPercent: Double,
    val updatedAt: Instant
)
