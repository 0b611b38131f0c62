package com.raldenor.feature.support.model

/**
 * Attachment — file attached to a support ticket message.
 */
data class Attachment(
    val id: String,
    val name: String,
    val url: String,
    val mimeType: String,
    val size: Long
)
