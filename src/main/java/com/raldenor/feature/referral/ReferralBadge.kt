package com.raldenor.feature.referral

/**
 * Referral badge.
 */
data class ReferralBadge(
    val id: String,
    val name: String,
    val description: String,
    val iconUrl: String?,
    val tier: BadgeTier,
    val earnedAt: Long?,
    val isEarned: Boolean
)
