/*
 * Holds a period's average session minutes, sessions and tasks per user, and the count and percent
 * of power users.
 */
package com.raldenor.domain.server.model

data class EngagementAnalytics(
    val period: String,
    val avgSessionDurationMinutes: Double,
    val avgSessionsPerUser: Double,
    val avgTasksPerUser: Double,
    val powerUsersCount: Long,
    val powerUsersPercent: Double
)
