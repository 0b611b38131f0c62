/*
 * Holds one user's XP total, current level, next-level figure and update timestamp string.
 */
package com.raldenor.feature.profile.data

data class XPDto(
    val user_id: String,
    val total_xp: Long,
    val current_level: Int,
    val xp_to_next_level: Int,
    val updated_at: String,
)
