package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * Aggregated referral stats of a user.
 */
data class ReferralStatsResponse(
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("direct_referrals") val directReferrals: Int = 0,
    @SerializedName("total_referrals") val totalReferrals: Int = 0,
    @SerializedName("matured_referrals") val maturedReferrals: Int = 0,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("total_earnings")
    val totalEarnings: Double = 0.0,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("pending_earnings")
    val pendingEarnings: Double = 0.0,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("withdrawn_earnings")
    val withdrawnEarnings: Double = 0.0,
    @SerializedName("last_earning_at") val lastEarningAt: String? = null,
    @SerializedName("current_rank") val currentRank: ReferralRankResponse? = null
)
