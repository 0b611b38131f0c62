package com.raldenor.data.support.dto

import com.google.gson.annotations.SerializedName

data class AttachmentDto(
    val id: String,
    val name: String,
    @SerializedName("file_type") val fileType: String,
    @SerializedName("mime_type") val mimeType: String,
    val size: Long = 0,
    val url: String,
    @SerializedName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerializedName("created_at") val createdAt: String
)
