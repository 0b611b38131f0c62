/*
 * Links a user to an earned badge; the nested badge details may be null.
 */
package com.raldenor.feature.profile.data

data class UserBadgeDto(
    val id: String,
    val user_id: String,
    val badge_id: String,
    val earned_at: String,
    val badge: BadgeDto?,
)
