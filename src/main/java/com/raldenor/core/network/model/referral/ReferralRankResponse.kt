package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * Rank / tier information.
 */
data class ReferralRankResponse(
    val id: String = "",
    val name: String = "",
    @SerializedName("display_name") val displayName: String = "",
    @SerializedName("min_direct_referrals") val minDirectReferrals: Int = 0,
    @SerializedName("min_total_referrals") val minTotalReferrals: Int = 0,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("min_total_earnings")
    val minTotalEarnings: Double = 0.0,
    @SerializedName("icon_url") val iconUrl: String? = null,
    @SerializedName("sort_order") val sortOrder: Int = 0
)
