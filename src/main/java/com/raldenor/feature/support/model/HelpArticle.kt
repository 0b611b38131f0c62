package com.raldenor.feature.support.model

/**
 * HelpArticle — FAQ/Knowledge Base article.
 */
data class HelpArticle(
    val id: String,
    val title: String,
    val content: String,
    val categoryKey: String,
    val tags: List<String> = emptyList(),
    val viewCount: Int = 0,
    val helpfulCount: Int = 0,
    val notHelpfulCount: Int = 0,
    val createdAt: Long,
    val updatedAt: Long
)
