/*
 * Attachment input whose kind defaults to "image"; its parameter order differs from
 * AdminDMMessageAttachment, so positional calls don't carry over.
 */
package com.raldenor.domain.server.model

data class AdminDMMessageAttachmentInput(
    val kind: String = "image",
    val url: String,
    val mimeType: String,
    val sizeBytes: Long,
    val thumbnailUrl: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val durationMs: Int? = null,
)
