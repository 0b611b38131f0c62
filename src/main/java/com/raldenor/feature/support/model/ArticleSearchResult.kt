/*
 * Pairs a help article with its search relevance score and matched terms.
 */
package com.raldenor.feature.support.model

data class ArticleSearchResult(
    val article: HelpArticle,
    val relevanceScore: Float,
    val matchedTerms: List<String>
)
