/*
 * Describes one attachment in a request body, with camelCase properties written under snake_case
 * JSON keys.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * Unless the caller sets kind and mimeType, the attachment is sent as an image with type
 * image/jpeg.
 */
data class AttachmentInputDto(
    @SerializedName("upload_id") val uploadId: String? = null,
    val kind: String = "image",
    val url: String? = null,
    @SerializedName("mime_type") val mimeType: String = "image/jpeg",
    @SerializedName("size_bytes") val sizeBytes: Long = 1,
    @SerializedName("duration_ms") val durationMs: Int? = null
)
