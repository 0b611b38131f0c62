/*
 * Carries profile edits. Every field defaults to null, so a caller can build a request that sets
 * only the fields it means to change.
 */
package com.raldenor.feature.profile.data

data class UpdateProfileRequest(
    val username: String? = null,
    val display_name: String? = null,
    val bio: String? = null,
    val telegram_username: String? = null,
    val twitter_username: String? = null,
    val snapchat_username: String? = null,
    val discord_username: String? = null,
    val instagram_username: String? = null,
    val tiktok_username: String? = null,
)
