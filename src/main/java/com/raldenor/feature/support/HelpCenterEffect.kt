/*
 * One-off help center actions: show a snackbar from an Int message reference, or open an article
 * by id.
 */
package com.raldenor.feature.support

sealed class HelpCenterEffect {
    data class ShowSnackbar(val messageRes: Int) : HelpCenterEffect()
    data class NavigateToArticle(val articleId: String) : HelpCenterEffect()
}
