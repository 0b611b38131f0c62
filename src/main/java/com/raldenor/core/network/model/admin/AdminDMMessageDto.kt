/*
 * Models one message as received in JSON: its attachments, reaction summaries, free-form metadata
 * and, for replies, the quoted message's id, seq, sender and text.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor Gson can use; keys
 * absent from the JSON keep these defaults.
 */
data class AdminDMMessageDto(
    val id: String = "",
    val seq: Long = 0L,
    @SerializedName("sender_id") val senderId: String = "",
    @SerializedName("sender_role") val senderRole: String = "",
    @SerializedName("message_type") val messageType: String = "",
    @SerializedName("text_content") val textContent: String? = null,
    val attachments: List<AdminDMAttachmentDto> = emptyList(),
    val reactions: List<AdminDMReactionSummaryDto> = emptyList(),
    val metadata: Map<String, Any?>? = null,
    @SerializedName("reply_to_message_id") val replyToMessageId: String? = null,
    @SerializedName("reply_to_seq") val replyToSeq: Long? = null,
    @SerializedName("reply_to_sender_id") val replyToSenderId: String? = null,
    @SerializedName("reply_to_text") val replyToText: String? = null,
    @SerializedName("created_at") val createdAt: String = "",
)
