/*
 * Immutable record of one message attachment; durationMs is null unless given.
 */
package com.raldenor.feature.admin

data class AdminDMMessageAttachmentItem(
    val kind: String,
    val url: String,
    val mimeType: String,
    val durationMs: Int? = null,
)
