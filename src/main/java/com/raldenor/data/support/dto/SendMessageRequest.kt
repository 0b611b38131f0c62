package com.raldenor.data.support.dto

import com.google.gson.annotations.SerializedName

data class SendMessageRequest(
    val content: String,
    @SerializedName("content_type") val contentType: String = "text",
    @SerializedName("attachment_ids") val attachmentIds: List<String>? = null
)
