/*
 * Gson binds a team's JSON, and each entry in members uses ReferralTeamMemberResponse.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Kotlin callers can build an empty instance.
 */
data class ReferralTeamResponse(
    val id: String = "",
    val name: String = "",
    val description: String = "",
    @SerializedName("created_by") val createdBy: String = "",
    @SerializedName("is_active") val isActive: Boolean = true,
    val members: List<ReferralTeamMemberResponse> = emptyList(),
    val code: ReferralTeamCodeResponse? = null,
    @SerializedName("created_at") val createdAt: String = ""
)
