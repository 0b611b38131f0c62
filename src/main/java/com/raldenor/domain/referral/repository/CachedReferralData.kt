/*
 * Snapshot of referral figures emitted by ReferralRepository.observeCachedReferral; the code and
 * the rank may be null.
 */
package com.raldenor.domain.referral.repository

import java.math.BigDecimal

data class CachedReferralData(
    val referralCode: String?,
    val totalReferrals: Int,
    val activeReferrals: Int,
    val totalEarnings: BigDecimal,
    val currentRank: String?
)
