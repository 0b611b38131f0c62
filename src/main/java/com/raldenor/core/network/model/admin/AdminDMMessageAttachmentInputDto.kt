/*
 * Carries an attachment to send with a new message, serialized by Gson under snake_case keys.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Kotlin callers get kind "image" unless they pass another kind.
 */
data class AdminDMMessageAttachmentInputDto(
    val kind: String = "image",
    val url: String,
    @SerializedName("mime_type") val mimeType: String,
    @SerializedName("size_bytes") val sizeBytes: Long,
    @SerializedName("thumbnail_url") val thumbnailUrl: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    @SerializedName("duration_ms") val durationMs: Int? = null,
)
