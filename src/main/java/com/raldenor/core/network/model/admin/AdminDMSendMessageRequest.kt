/*
 * Request body for sending a message, with snake_case JSON keys set through SerializedName; only
 * clientMessageId must be passed, because every other field has a default, such as messageType
 * "text".
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminDMSendMessageRequest(
    @SerializedName("message_type")
    val messageType: String = "text",
    @SerializedName("text_content")
    val textContent: String? = null,
    @SerializedName("client_message_id")
    val clientMessageId: String,
    val attachments: List<AdminDMMessageAttachmentInputDto> = emptyList(),
    val metadata: Map<String, Any?>? = null,
    @SerializedName("reply_to_message_id")
    val replyToMessageId: String? = null
)
