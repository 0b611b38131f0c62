/*
 * Tracks a user's referral level, XP, badges and streak.
 */
package com.raldenor.domain.referral.model

data class ReferralGamification(
    val userId: String,
    val level: Int,
    val xp: Int,
    val xpToNextLevel: Int,
    val badges: List<com.raldenor.domain.referral.model.ReferralBadgeModel>,
    val streak: Int,
    val multiplier: Float,
    val totalPointsEarned: Int,
) {
    /**
     * Ratio of xp to xpToNextLevel, so 30 of 120 gives 0.25; a zero or negative threshold returns
     * 0 instead of dividing.
     */
    val levelProgress: Float
        get() = if (xpToNextLevel > 0) xp.toFloat() / xpToNextLevel else 0f

    val hasActiveStreak: Boolean
        get() = streak > 0
}
