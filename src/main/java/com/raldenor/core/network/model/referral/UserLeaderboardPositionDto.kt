/*
 * Gson maps one leaderboard entry from snake_case keys, with totalEarnings read through
 * StringOrDoubleAdapter; username and currentRank may be null.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

data class UserLeaderboardPositionDto(
    val position: Int,
    @SerializedName("user_id") val userId: String,
    val username: String?,
    @SerializedName("total_referrals") val totalReferrals: Int,
    @SerializedName("total_earnings")
    @JsonAdapter(StringOrDoubleAdapter::class)
    val totalEarnings: Double,
    @SerializedName("current_rank") val currentRank: ReferralRankResponse?,
)
