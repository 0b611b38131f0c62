package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

/** Баланс реферальной программы. */
data class ReferralBalanceDto(
    @SerializedName("total_earned") val totalEarned: Double = 0.0,
    val available: Double = 0.0,
    val withdrawn: Double = 0.0,
    @SerializedName("direct_referrals_count") val directReferralsCount: Int = 0,
    @SerializedName("total_network_size") val totalNetworkSize: Int = 0,
)
