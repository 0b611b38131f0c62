package com.raldenor.data.support.dto

import com.google.gson.annotations.SerializedName

/**
 * A message in a support ticket; timestamps stay raw strings.
 */
data class MessageDto(
    val id: String,
    @SerializedName("ticket_id") val ticketId: String,
    @SerializedName("sender_type") val senderType: String,
    @SerializedName("sender_id") val senderId: String? = null,
    @SerializedName("sender_name") val senderName: String? = null,
    @SerializedName("sender_avatar") val senderAvatar: String? = null,
    val content: String,
    @SerializedName("content_type") val contentType: String? = null,
    val attachments: List<AttachmentDto>? = null,
    @SerializedName("is_internal") val isInternal: Boolean = false,
    @SerializedName("is_read") val isRead: Boolean = false,
    @SerializedName("read_at") val readAt: String? = null,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String? = null
)
