/*
 * Immutable snapshot of engagement averages plus a power-user count and its percentage.
 */
package com.raldenor.feature.admin

data class EngagementData(
    val avgSessionDurationMinutes: Double,
    val avgSessionsPerUser: Double,
    val avgTasksPerUser: Double,
    val powerUsersCount: Long,
    val powerUsersPercent: Double,
)
