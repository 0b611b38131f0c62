/*
 * Gson maps one attachment's JSON into this class, with SerializedName binding the snake_case
 * keys. The null defaults on upload_id, width, height and duration_ms apply only when the object
 * is built in Kotlin.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class MessagingAttachmentDto(
    @SerializedName("upload_id") val uploadId: String? = null,
    val kind: String,
    val url: String,
    @SerializedName("thumbnail_url") val thumbnailUrl: String?,
    @SerializedName("mime_type") val mimeType: String,
    @SerializedName("size_bytes") val sizeBytes: Long,
    val width: Int? = null,
    val height: Int? = null,
    @SerializedName("duration_ms") val durationMs: Int? = null
)
