/*
 * Wraps the leaderboard rows and the caller's own rank, either of which may be null.
 */
package com.raldenor.feature.profile.data

data class LeaderboardResponse(
    val leaderboard: List<LeaderboardEntryDto>?,
    val my_rank: Int?,
)
