package com.raldenor.feature.dashboard.data

/**
 * Global network statistics.
 */
data class NetworkStatsData(
    val activeMinersCount: Int,
    val avgDailyEarnings: Double,
    val totalTasksToday: Int,
    val networkReliability: Double
)
