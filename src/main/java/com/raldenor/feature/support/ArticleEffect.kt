package com.raldenor.feature.support

/**
 * One-time events for the article screen, kept separate from the state held in ArticleState.
 */
sealed class ArticleEffect {
    data class NavigateToArticle(val articleId: String) : ArticleEffect()
    data object NavigateBack : ArticleEffect()
    /** Opens the system share sheet with the article link. */
    data class ShareArticle(val url: String) : ArticleEffect()
    data class ShowSnackbar(val messageRes: Int) : ArticleEffect()
}
