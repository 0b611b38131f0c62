/*
 * Records one login event with its type, IP address, optional user agent and creation time.
 */
package com.raldenor.feature.profile.data

data class LoginEventDto(
    val id: String,
    val user_id: String,
    val event_type: String,
    val ip_address: String,
    val user_agent: String?,
    val created_at: String,
)
