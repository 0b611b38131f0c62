/*
 * Holds one user's progress on a challenge, plus derived progress, expiry and claim status.
 */
package com.raldenor.feature.referral

data class UserChallengeProgress(
    val id: String,
    val challengeId: String,
    val title: String,
    val description: String,
    val type: ChallengeType,
    val target: Int,
    val current: Int,
    val reward: ChallengeReward,
    val expiresAt: Long?,
    val isCompleted: Boolean,
    val isClaimed: Boolean,
) {
    /**
     * Capped at 1, so 7 of 5 gives 1.0, and a target of 0 or less gives 0.
     */
    val progress: Float get() = if (target > 0) (current.toFloat() / target).coerceAtMost(1f) else 0f
    val isExpired: Boolean get() = expiresAt != null && System.currentTimeMillis() > expiresAt
    val canClaim: Boolean get() = isCompleted && !isClaimed && !isExpired
}
