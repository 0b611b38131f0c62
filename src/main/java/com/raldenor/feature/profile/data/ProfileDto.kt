/*
 * Carries one user's profile as a plain data class, with snake_case field names kept as declared
 * and social handles, wallet address and timestamps all held as strings.
 */
package com.raldenor.feature.profile.data

/**
 * Only level, totp_enabled, role, has_password, last_node_mode and active_modes have defaults (1,
 * false, "user", true, null, null), so every other field, nullable or not, must be passed when
 * constructing.
 */
data class ProfileDto(
    val user_id: String,
    val username: String?,
    val display_name: String?,
    val email: String,
    val phone: String?,
    val bio: String?,
    val avatar_url: String?,
    val level: Int = 1,
    val email_verified: Boolean,
    val phone_verified: Boolean,
    val totp_enabled: Boolean = false,
    val telegram_username: String?,
    val twitter_username: String?,
    val snapchat_username: String?,
    val discord_username: String?,
    val instagram_username: String?,
    val tiktok_username: String?,
    val wallet_address: String?,
    val role: String? = "user",
    val has_password: Boolean = true,
    val last_node_mode: String? = null,
    val active_modes: List<String>? = null,
    val created_at: String,
    val updated_at: String
)
