/*
 * Holds earnings figures as Double values; weekEarned is the only field that may be omitted, and
 * it then defaults to zero.
 */
package com.raldenor.feature.dashboard.data

data class EarningsData(
    val todayEarned: Double,
    val hourlyRate: Double,
    val pendingEarnings: Double,
    val totalEarned: Double,
    val weekEarned: Double = 0.0
)
