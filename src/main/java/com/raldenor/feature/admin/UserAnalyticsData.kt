/*
 * Holds user counts and a retention rate; dailyRegistrations pairs a String with a count and
 * defaults empty.
 */
package com.raldenor.feature.admin

data class UserAnalyticsData(
    val newRegistrations: Long,
    val activeUsers: Long,
    val churnedUsers: Long,
    val retentionRate: Double,
    val dailyRegistrations: List<Pair<String, Long>> = emptyList()
)
