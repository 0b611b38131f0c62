/*
 * Describes a message attachment; dimensions and duration are nullable and default to null.
 */
package com.raldenor.domain.server.model

data class AdminDMMessageAttachment(
    val kind: String,
    val url: String,
    val thumbnailUrl: String? = null,
    val mimeType: String,
    val sizeBytes: Long,
    val width: Int? = null,
    val height: Int? = null,
    val durationMs: Int? = null,
)
