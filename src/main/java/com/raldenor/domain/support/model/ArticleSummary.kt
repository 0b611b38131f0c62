package com.raldenor.domain.support.model

import java.time.Instant

/**
 * Article summary
 */
data class ArticleSummary(
    val id: String,
    val slug: String,
    val title: String,
    val summary: String? = null,
    val categoryId: String? = null,
    val categoryName: String? = null,
    val viewCount: Int = 0,
    val isFeatured: Boolean = false,
    val updatedAt: Instant
)
