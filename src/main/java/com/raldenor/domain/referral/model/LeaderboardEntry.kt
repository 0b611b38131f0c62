/*
 * One ranked user on a referral leaderboard, with referral count, earnings and optional profile
 * details.
 */
package com.raldenor.domain.referral.model

import java.math.BigDecimal

/**
 * avatarUrl and rankName default to null, but username and currentRank must always be passed, even
 * when null.
 */
data class LeaderboardEntry(
    val rank: Int,
    val userId: String,
    val username: String?,
    val avatarUrl: String? = null,
    val totalReferrals: Int,
    val totalEarnings: BigDecimal,
    val currentRank: ReferralRank?,
    val rankName: String? = null,
)
