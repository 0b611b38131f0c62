/*
 * A challenge reward: its type, a decimal amount and an xp value.
 */
package com.raldenor.domain.referral.model

import java.math.BigDecimal

data class ReferralChallengeReward(
    val type: ReferralRewardType,
    val amount: BigDecimal,
    val xp: Int
)
