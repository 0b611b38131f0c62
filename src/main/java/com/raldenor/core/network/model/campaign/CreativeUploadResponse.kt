/*
 * Carries the server's reply to a creative upload: the stored media URL, its content type and its
 * size.
 */
package com.raldenor.core.network.model.campaign

import com.google.gson.annotations.SerializedName

data class CreativeUploadResponse(
    @SerializedName("media_url") val mediaUrl: String,
    @SerializedName("content_type") val contentType: String,
    @SerializedName("size_bytes") val sizeBytes: Long,
)
