/*
 * One recent referral read from JSON; only avatarUrl has a default, and username may be null.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

data class RecentReferralDto(
    @SerializedName("user_id") val userId: String,
    val username: String?,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    val level: Int,
    @SerializedName("joined_at") val joinedAt: Long
)
