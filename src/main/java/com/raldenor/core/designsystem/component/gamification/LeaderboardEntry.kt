package com.raldenor.core.designsystem.component.gamification

/**
 * Data class for a leaderboard entry.
 *
 * @property rank User's rank position
 * @property userId User identifier
 * @property displayName User's display name or null
 * @property avatarUrl User's avatar URL or null
 * @property level User's current level
 * @property weeklyXP XP earned this week
 * @property totalXP Total XP earned
 * @property weeklyReferrals Referrals made this week
 */
data class LeaderboardEntry(
    val rank: Int,
    val userId: String,
    val displayName: String?,
    val avatarUrl: String?,
    val level: Int,
    val weeklyXP: Long,
    val totalXP: Long,
    val weeklyReferrals: Int = 0
)
