/*
 * Describes one user's membership in a conversation as Gson reads it from JSON; @SerializedName
 * maps the snake_case keys, while role, username and level match by name.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * When a key is absent, the nullable fields stay null and the mute, pin and archive flags stay
 * false.
 */
data class MessagingParticipantDto(
    @SerializedName("conversation_id") val conversationId: String,
    @SerializedName("user_id") val userId: String,
    val role: String,
    val username: String? = null,
    @SerializedName("avatar_url") val avatarUrl: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    val level: Int? = null,
    @SerializedName("messenger_handle") val messengerHandle: String? = null,
    @SerializedName("last_read_seq") val lastReadSeq: Long? = null,
    @SerializedName("last_delivered_seq") val lastDeliveredSeq: Long? = null,
    @SerializedName("is_muted") val isMuted: Boolean = false,
    @SerializedName("muted_until") val mutedUntil: String? = null,
    @SerializedName("is_pinned") val isPinned: Boolean = false,
    @SerializedName("is_archived") val isArchived: Boolean = false
)
