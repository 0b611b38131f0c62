/*
 * Holds a rank, a top-percent value and a flag for whether a top-rank bonus applies; none of them
 * has a default.
 */
package com.raldenor.feature.dashboard.data

data class LeaderboardData(
    val myRank: Int,
    val topPercent: Int,
    val hasTopRankBonus: Boolean
)
