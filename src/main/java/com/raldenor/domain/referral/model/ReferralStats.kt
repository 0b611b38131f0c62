package com.raldenor.domain.referral.model

import java.math.BigDecimal
import java.time.Instant

/**
 * Complete referral statistics for a user.
 */
data class ReferralStats(
    val userId: String,
    val directReferrals: Int,
    val totalReferrals: Int,
    val maturedReferrals: Int,
    val totalEarnings: BigDecimal,
    val pendingEarnings: BigDecimal,
    val withdrawnEarnings: BigDecimal,
    val lastEarningAt: Instant?,
    val currentRank: ReferralRank?,
    val nextRank: ReferralRank?,
    val rankProgress: Float
)
