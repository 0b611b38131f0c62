/*
 * Holds progress toward one challenge, deriving fill fraction, expiry and claim eligibility from
 * the stored fields.
 */
package com.raldenor.domain.referral.model

/**
 * Challenge progress
 */
data class ReferralChallengeProgress(
    val id: String,
    val challengeId: String,
    val title: String,
    val description: String,
    val type: ReferralChallengeType,
    val target: Int,
    val current: Int,
    val reward: ReferralChallengeReward,
    val expiresAt: Long?,
    val isCompleted: Boolean,
    val isClaimed: Boolean
) {
    /**
     * Capped at 1, so 7 of a target of 5 gives 1.0, and a target of zero or less gives 0.
     */
    val progress: Float
        get() = if (target > 0) (current.toFloat() / target).coerceAtMost(1f) else 0f
    
    /**
     * A null expiresAt never expires; the wall clock is checked on every read, so the result can
     * change over time.
     */
    val isExpired: Boolean
        get() = expiresAt?.let { System.currentTimeMillis() > it } ?: false
    
    val canClaim: Boolean
        get() = isCompleted && !isClaimed && !isExpired
}
