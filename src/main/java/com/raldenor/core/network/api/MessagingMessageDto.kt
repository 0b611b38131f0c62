/*
 * Describes one chat message as the messaging API sends it. Gson fills it from JSON, and
 * @SerializedName maps the snake_case keys to camelCase properties.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use, and
 * keys missing from the JSON keep these empty, zero, false or null values. The reply fields carry
 * only a copy of the quoted message's id, seq, sender and text. The metadata map is untyped, so
 * Gson fills it with generic values, such as Double for numbers and maps for objects.
 */
data class MessagingMessageDto(
    val id: String = "",
    @SerializedName("conversation_id") val conversationId: String = "",
    val seq: Long = 0L,
    @SerializedName("sender_id") val senderId: String = "",
    @SerializedName("sender_role") val senderRole: String = "",
    @SerializedName("message_type") val messageType: String = "",
    @SerializedName("text_content") val textContent: String? = null,
    val attachments: List<MessagingAttachmentDto> = emptyList(),
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("edited_at") val editedAt: String? = null,
    @SerializedName("deleted_at") val deletedAt: String? = null,
    @SerializedName("is_deleted") val isDeleted: Boolean = false,
    @SerializedName("tombstone_text") val tombstoneText: String? = null,
    @SerializedName("sender_username") val senderUsername: String? = null,
    @SerializedName("sender_avatar_url") val senderAvatarUrl: String? = null,
    @SerializedName("sender_display_name") val senderDisplayName: String? = null,
    @SerializedName("sender_level") val senderLevel: Int? = null,
    // Reply fields
    @SerializedName("reply_to_message_id") val replyToMessageId: String? = null,
    @SerializedName("reply_to_seq") val replyToSeq: Long? = null,
    @SerializedName("reply_to_sender_id") val replyToSenderId: String? = null,
    @SerializedName("reply_to_text") val replyToText: String? = null,
    // Reactions
    val reactions: List<ReactionSummaryDto> = emptyList(),
    // Extra metadata
    val metadata: Map<String, Any?>? = null,
)
