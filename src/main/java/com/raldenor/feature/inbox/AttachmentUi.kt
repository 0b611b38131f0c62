package com.raldenor.feature.inbox

/**
 * Attachment of a chat message.
 */
data class AttachmentUi(
    val kind: String,
    val url: String,
    val thumbnailUrl: String? = null,
    val mimeType: String = "image/jpeg",
    val width: Int? = null,
    val height: Int? = null,
    val durationMs: Int? = null,
)
