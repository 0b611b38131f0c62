/*
 * Immutable value holding investor totals: counts of investors and positions, USD sums, and
 * average share percentage.
 */
package com.raldenor.domain.server.model

data class AdminInvestorStats(
    val totalInvestors: Int,
    val activePositions: Int,
    val expiredPositions: Int,
    val expiring7d: Int,
    val totalInvestedUsd: Double,
    val totalEarnedUsd: Double,
    val avgSharePct: Double
)
