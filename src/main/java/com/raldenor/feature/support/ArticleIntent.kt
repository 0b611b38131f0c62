/*
 * Sealed set of article requests: load or open by article id, record helpfulness, or clear an
 * error.
 */
package com.raldenor.feature.support

sealed class ArticleIntent {
    data class LoadArticle(val articleId: String) : ArticleIntent()
    data class MarkHelpful(val helpful: Boolean) : ArticleIntent()
    data class OpenRelatedArticle(val articleId: String) : ArticleIntent()
    data object ClearError : ArticleIntent()
}
