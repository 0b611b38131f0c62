package com.raldenor.feature.referral

import java.math.BigDecimal

/**
 * Challenge reward.
 */
data class ChallengeReward(
    val type: RewardType,
    val amount: BigDecimal,
    val xp: Int
)
