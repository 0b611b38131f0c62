package com.raldenor.domain.referral.model

/**
 * Consolidated referral dashboard data.
 */
data class ReferralDashboard(
    val code: ReferralCode,
    val stats: ReferralStats,
    val recentEarnings: List<ReferralEarning>,
    val ranks: List<ReferralRank>,
    val recentReferrals: List<com.raldenor.domain.referral.model.RecentReferralData> = emptyList(),
)
