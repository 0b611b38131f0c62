/*
 * Holds the referral dashboard JSON as Gson reads it: code and link, stats, current and next rank
 * with progress, recent earnings, referees, ranks, balance, promo and leaderboard; snake_case keys
 * map through SerializedName.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin gives the class a no-argument constructor and keys
 * absent from the JSON keep these values.
 */
data class ReferralDashboardResponse(
    val code: String = "",
    @SerializedName("referral_link") val referralLink: String = "",
    @SerializedName("qr_code_url") val qrCodeUrl: String? = null,
    val stats: ReferralStatsResponse = ReferralStatsResponse(),
    val rank: ReferralRankResponse? = null,
    @SerializedName("next_rank") val nextRank: ReferralRankResponse? = null,
    @SerializedName("rank_progress") val rankProgress: Float = 0f,
    @SerializedName("recent_earnings") val recentEarnings: List<ReferralEarningResponse> = emptyList(),
    @SerializedName("direct_referees") val directReferees: List<DirectRefereeDto>? = null,
    @SerializedName("recent_referrals") val recentReferrals: List<RecentReferralDto>? = null,
    val ranks: List<ReferralRankResponse> = emptyList(),
    val balance: ReferralBalanceDto? = null,
    @SerializedName("active_promo") val activePromo: ReferralPromoDto? = null,
    val leaderboard: List<LeaderboardEntryDto>? = null,
)
