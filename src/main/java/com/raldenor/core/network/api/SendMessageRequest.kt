/*
 * Body for sending a chat message; by default it is plain text with no attachments, reply target
 * or metadata.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class SendMessageRequest(
    @SerializedName("message_type") val messageType: String = "text",
    @SerializedName("text_content") val textContent: String,
    @SerializedName("client_message_id") val clientMessageId: String? = null,
    val attachments: List<AttachmentInputDto> = emptyList(),
    @SerializedName("reply_to_message_id") val replyToMessageId: String? = null,
    val metadata: Map<String, Any?>? = null,
)
