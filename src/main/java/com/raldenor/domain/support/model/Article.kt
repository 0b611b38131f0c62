package com.raldenor.domain.support.model

import java.time.Instant

/**
 * Full article (with content)
 */
data class Article(
    val id: String,
    val categoryId: String,
    val category: Category? = null,
    val slug: String,
    val title: String,
    val summary: String? = null,
    val content: String,
    val contentType: String = "markdown",
    val language: String = "ru",
    val tags: List<String>? = null,
    val viewCount: Int = 0,
    val helpfulCount: Int = 0,
    val notHelpfulCount: Int = 0,
    val isFeatured: Boolean = false,
    val isPublished: Boolean = true,
    val relatedArticles: List<ArticleSummary>? = null,
    val authorName: String? = null,
    val createdAt: Instant,
    val updatedAt: Instant,
    val publishedAt: Instant? = null
)
