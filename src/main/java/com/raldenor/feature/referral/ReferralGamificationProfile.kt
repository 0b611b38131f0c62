/*
 * Holds a user's referral level, XP, badges and streak, and derives level progress and streak
 * status from them.
 */
package com.raldenor.feature.referral

/**
 * Gamification profile data for referrals.
 */
data class ReferralGamificationProfile(
    val userId: String,
    val level: Int,
    val xp: Int,
    val xpToNextLevel: Int,
    val badges: List<ReferralBadge>,
    val streak: Int,
    val multiplier: Float,
    val totalPointsEarned: Int
) {
    /**
     * With xp 30 and xpToNextLevel 120 this gives 0.25; a zero or negative target gives 0, and the
     * result is not capped at 1.
     */
    val levelProgress: Float
        get() = if (xpToNextLevel > 0) xp.toFloat() / xpToNextLevel else 0f

    val hasActiveStreak: Boolean
        get() = streak > 0
}
