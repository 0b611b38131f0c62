package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/** Earnings and share of one team member (API field user_id). */
data class TeamMemberEarningResponse(
    @SerializedName("user_id") val userId: String,
    @JsonAdapter(StringOrDoubleAdapter::class)
    val earned: Double = 0.0,
    @SerializedName("share_percent")
    @JsonAdapter(StringOrDoubleAdapter::class)
    val sharePercent: Double = 0.0,
)
