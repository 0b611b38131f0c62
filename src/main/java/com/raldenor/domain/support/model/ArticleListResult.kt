package com.raldenor.domain.support.model

/**
 * Paginated list of articles
 */
data class ArticleListResult(
    val articles: List<ArticleSummary>,
    val total: Int,
    val page: Int,
    val totalPages: Int
)
