package com.raldenor.data.support.dto

import com.google.gson.annotations.SerializedName

data class MessagesResponse(
    val messages: List<MessageDto>? = null,
    val total: Int,
    val page: Int? = null,
    @SerializedName("total_pages") val totalPages: Int? = null,
    @SerializedName("has_more") val hasMore: Boolean? = null
)
