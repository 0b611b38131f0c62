package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/** Public referral contact (no emails/phones). */
data class ReferralContactDto(
    val id: String,
    val username: String?,
    @SerializedName("display_name")
    val displayName: String? = null,
    @SerializedName("avatar_url")
    val avatarUrl: String? = null,
    val level: Int? = null,
)
