/*
 * Holds a parsed JSON reply describing a file's URL, name, content type and size; Gson reads
 * `contentType` from the `content_type` key.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminMessagingUploadResponse(
    val url: String,
    val filename: String,
    @SerializedName("content_type") val contentType: String,
    val size: Long,
)
