/*
 * Immutable article view state whose defaults mean nothing loaded, no related articles, no
 * feedback sent and no error.
 */
package com.raldenor.feature.support

import com.raldenor.feature.support.model.HelpArticle

data class ArticleState(
    val isLoading: Boolean = false,
    val article: HelpArticle? = null,
    val relatedArticles: List<HelpArticle> = emptyList(),
    val feedbackSubmitted: Boolean = false,
    val error: String? = null
)
