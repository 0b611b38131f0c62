/*
 * Gson binds a team member's JSON, renaming snake_case keys through SerializedName.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * sharePercent is read through StringOrDoubleAdapter; id and userId are the only fields without
 * Kotlin defaults.
 */
data class ReferralTeamMemberResponse(
    val id: String,
    @SerializedName("team_id") val teamId: String = "",
    @SerializedName("user_id") val userId: String,
    val role: String = "member",
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("share_percent") val sharePercent: Double = 0.0,
    @SerializedName("joined_at") val joinedAt: String = ""
)
