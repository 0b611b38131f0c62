/*
 * Gson maps one message search hit from snake_case JSON keys, naming both the message and the
 * conversation it belongs to.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class GlobalMessageSearchResultDto(
    @SerializedName("message_id") val messageId: String,
    @SerializedName("conversation_id") val conversationId: String,
    val seq: Long,
    @SerializedName("text_content") val textContent: String?,
    @SerializedName("sender_id") val senderId: String,
    @SerializedName("sender_role") val senderRole: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("conversation_type") val conversationType: String,
    @SerializedName("conversation_name") val conversationName: String
)
