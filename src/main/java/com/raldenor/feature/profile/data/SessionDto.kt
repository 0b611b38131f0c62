package com.raldenor.feature.profile.data

/**
 * Session信息
 */
data class SessionDto(
    val id: String,
    val user_id: String,
    val device_name: String?,
    val device_type: String?,
    val ip_address: String,
    val user_agent: String?,
    val last_active_at: String,
    val created_at: String,
    val is_current: Boolean
)
