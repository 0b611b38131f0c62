/*
 * Only url is required; the other fields default to an image/jpeg image of size 1 with no upload
 * id.
 */
package com.raldenor.feature.support

data class ChatAttachment(
    val uploadId: String? = null,
    val kind: String = "image",
    val url: String,
    val mimeType: String = "image/jpeg",
    val sizeBytes: Long = 1,
    val durationMs: Int? = null,
)
