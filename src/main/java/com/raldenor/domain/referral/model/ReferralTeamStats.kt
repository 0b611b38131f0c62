package com.raldenor.domain.referral.model

/** Statistics for a referral team. */
data class ReferralTeamStats(
    val teamId: String,
    val totalEarned: Double,
    val memberEarnings: List<MemberEarningsSummary>,
)
