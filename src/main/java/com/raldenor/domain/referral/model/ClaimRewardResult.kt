/*
 * Reports the outcome of a reward claim; every field except success is nullable, so callers must
 * handle absent values.
 */
package com.raldenor.domain.referral.model

import java.math.BigDecimal

data class ClaimRewardResult(
    val success: Boolean,
    val message: String?,
    val rewardAmount: BigDecimal?,
    val xpEarned: Int?,
    val newLevel: Int?,
    val badgeUnlocked: ReferralBadgeModel?
)
