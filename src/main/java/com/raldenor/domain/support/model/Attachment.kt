package com.raldenor.domain.support.model

import java.time.Instant

/**
 * 附件类型
 */
data class Attachment(
    val id: String,
    val name: String,
    val fileType: String,
    val mimeType: String,
    val size: Long,
    val url: String,
    val thumbnailUrl: String? = null,
    val createdAt: Instant
)
