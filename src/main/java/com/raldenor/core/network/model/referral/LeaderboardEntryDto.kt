/*
 * Gson model for one referral leaderboard row, mapping snake_case JSON keys onto camelCase
 * properties.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and JSON keys that are
 * missing keep these defaults.
 */
data class LeaderboardEntryDto(
    val position: Int = 0,
    @SerializedName("user_id") val userId: String = "",
    val nickname: String = "",
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("total_referrals") val totalReferrals: Int = 0,
    @SerializedName("total_earnings") val totalEarnings: Double = 0.0
)
