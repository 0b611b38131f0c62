package com.raldenor.domain.referral.model

import java.math.BigDecimal

/**
 * Referral rank and its requirements.
 */
data class ReferralRank(
    val id: String,
    val name: String,
    val displayName: String,
    val minDirectReferrals: Int,
    val minTotalReferrals: Int,
    val minTotalEarnings: BigDecimal,
    val iconUrl: String?,
    val sortOrder: Int
)
