/*
 * Gson-mapped inbox message; the JSON key type fills message_type, while other snake_case
 * properties match their keys directly.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class InboxMessageDto(
    val id: String,
    val title: String,
    val body: String,
    @SerializedName("type") val message_type: String? = null,
    val priority: String,
    val action_url: String? = null,
    val action_text: String? = null,
    val metadata: Map<String, Any>? = null,
    val is_dismissed: Boolean = false,
    val is_read: Boolean = false,
    val read_at: String? = null,
    val created_at: String,
    val expires_at: String? = null
)
