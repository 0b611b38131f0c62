package com.raldenor.feature.profile

import java.util.UUID

/**
 * Single entry in the gamification leaderboard.
 */
data class LeaderboardEntry(
    val rank: Int,
    val userId: UUID,
    val username: String?,
    val displayName: String?,
    val avatarUrl: String?,
    val totalXP: Long,
    val level: Int
)
