/*
 * Immutable badge with its tier, an isEarned flag and a nullable earnedAt timestamp.
 */
package com.raldenor.domain.referral.model

data class ReferralBadgeModel(
    val id: String,
    val name: String,
    val description: String,
    val iconUrl: String?,
    val tier: ReferralBadgeTier,
    val earnedAt: Long?,
    val isEarned: Boolean
)
