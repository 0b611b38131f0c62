package com.raldenor.feature.support.article

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.raldenor.feature.support.ArticleEffect
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects one-time effects from [ArticleViewModel.effect] and dispatches to UI callbacks.
 *
 * Navigation events ([ArticleEffect.NavigateBack], [ArticleEffect.NavigateToArticle]) are forwarded
 * to the provided callbacks. Snackbar events show a Material snackbar.
 *
 * @property onNavigateToRelatedArticle Called when navigating to a related article (passes article ID).
 * @property onNavigateBack Called when back navigation is requested.
 * @property snackbarHostState Material snackbar host for messages.
 */
internal class ArticleEffectCollector(
    private val onNavigateToRelatedArticle: (String) -> Unit,
    private val onNavigateBack: () -> Unit,
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
) : FlowCollector<ArticleEffect> {

    /**
     * Material 3's showSnackbar suspends until the snackbar is dismissed, so effects queued behind
     * a snackbar wait until it is gone. Navigation callbacks run on the collecting coroutine.
     */
    override suspend fun emit(value: ArticleEffect) {
        when (value) {
            is ArticleEffect.NavigateToArticle -> onNavigateToRelatedArticle(value.articleId)
            is ArticleEffect.NavigateBack -> onNavigateBack()
            is ArticleEffect.ShowSnackbar -> snackbarHostState.showSnackbar(context.getString(value.messageRes))
            is ArticleEffect.ShareArticle -> {
                val share = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(android.content.Intent.EXTRA_TEXT, value.url)
                }
                context.startActivity(
                    android.content.Intent.createChooser(share, null)
                        .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK),
                )
            }
        }
    }
}
