/*
 * Gson binds a team's earnings: one overall total plus a list of TeamMemberEarningResponse
 * entries.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * total_earned is read through StringOrDoubleAdapter; teamId is the only field without a default.
 */
data class ReferralTeamStatsResponse(
    @SerializedName("team_id") val teamId: String,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("total_earned") val totalEarned: Double = 0.0,
    @SerializedName("member_earnings") val memberEarnings: List<TeamMemberEarningResponse> = emptyList()
)
