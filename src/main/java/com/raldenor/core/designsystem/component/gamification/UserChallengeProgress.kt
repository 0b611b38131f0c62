/*
 * Holds a snapshot of one challenge's progress toward its target, its XP reward, an optional badge
 * reward, its status and an optional expiry time.
 */
package com.raldenor.core.designsystem.component.gamification

data class UserChallengeProgress(
    val id: String,
    val title: String,
    val description: String,
    val icon: String,
    val type: ChallengeType,
    val currentProgress: Int,
    val targetProgress: Int,
    val xpReward: Int,
    val badgeReward: ReferralBadge? = null,
    val status: ChallengeStatus,
    val expiresAt: Long? = null
)
