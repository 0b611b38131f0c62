/*
 * Gson model for one leaderboard row that carries an optional current rank object and rank name
 * alongside the referral totals.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * Only avatarUrl and rankName declare defaults. The other properties get no Kotlin defaults, so
 * their values come entirely from the parsed JSON.
 */
data class LeaderboardEntryResponse(
    @SerializedName("rank")
    val rank: Int,
    @SerializedName("user_id")
    val userId: String,
    val username: String?,
    @SerializedName("avatar_url")
    val avatarUrl: String? = null,
    @SerializedName("total_referrals")
    val totalReferrals: Int,
    @SerializedName("total_earnings")
    @JsonAdapter(StringOrDoubleAdapter::class)
    val totalEarnings: Double,
    @SerializedName("current_rank")
    val currentRank: ReferralRankResponse?,
    @SerializedName("rank_name")
    val rankName: String? = null
)
