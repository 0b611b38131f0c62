/*
 * Carries user counts for one period (registrations, active and churned users, retention rate)
 * with a per-day breakdown list.
 */
package com.raldenor.domain.server.model

data class UserAnalytics(
    val period: String,
    val newRegistrations: Long,
    val activeUsers: Long,
    val churnedUsers: Long,
    val retentionRate: Double,
    val dailyBreakdown: List<DailyUserStat>
)
