/*
 * Wraps the leaderboard payload: the "leaderboard" array becomes entries, alongside an optional
 * user_rank.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

data class LeaderboardResponse(
    @SerializedName("leaderboard")
    val entries: List<LeaderboardEntryResponse>,
    @SerializedName("user_rank")
    val userRank: Int? = null
)
