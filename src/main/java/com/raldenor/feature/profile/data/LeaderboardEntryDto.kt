/*
 * One ranked leaderboard row: user id, optional names and avatar, total XP as a Long, and level.
 */
package com.raldenor.feature.profile.data

data class LeaderboardEntryDto(
    val rank: Int,
    val user_id: String,
    val username: String?,
    val display_name: String?,
    val avatar_url: String?,
    val total_xp: Long,
    val level: Int,
)
