/*
 * Holds one message attachment as parsed from JSON; Gson maps snake_case keys onto these
 * properties, and dimensions, duration and thumbnail may be absent.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminDMAttachmentDto(
    val kind: String,
    val url: String,
    @SerializedName("thumbnail_url") val thumbnailUrl: String? = null,
    @SerializedName("mime_type") val mimeType: String,
    @SerializedName("size_bytes") val sizeBytes: Long,
    val width: Int? = null,
    val height: Int? = null,
    @SerializedName("duration_ms") val durationMs: Int? = null,
)
