/*
 * Drives the article detail screen. onIntent routes each intent to a private handler, and results
 * reach the UI in two ways: a StateFlow holds the lasting screen state, and a channel carries
 * one-time effects. Loading fetches the article from the repository, maps it and its related
 * summaries into HelpArticle values, and stores them with loading and error flags. Helpful
 * feedback and related-article taps run in viewModelScope and report through the effect channel.
 * Feedback depends on the article id that an earlier load has put into state.
 */
package com.raldenor.feature.support.article

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.R
import com.raldenor.domain.support.model.ArticleSummary
import com.raldenor.domain.support.repository.SupportRepository
import com.raldenor.feature.support.ArticleEffect
import com.raldenor.feature.support.ArticleIntent
import com.raldenor.feature.support.ArticleState
import com.raldenor.feature.support.model.HelpArticle
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Article detail ViewModel.
 *
 * Handles:
 * - Loading article with content, view count, helpful count
 * - Marking articles as helpful/not helpful with feedback
 * - Navigating to related articles
 * - Error handling with Snackbar
 */
@HiltViewModel
class ArticleViewModel @Inject constructor(
    private val repository: SupportRepository,
) : ViewModel() {

    /**
     * Changed only through update, which applies each copy atomically, so concurrent coroutines
     * don't overwrite each other's fields.
     */
    private val _state: MutableStateFlow<ArticleState> = MutableStateFlow(ArticleState())
    val state: StateFlow<ArticleState> = _state.asStateFlow()

    /**
     * BUFFERED lets send return at once until the default buffer fills, and then send suspends.
     * receiveAsFlow gives each effect to a single collector, so effects are consumed once and not
     * replayed.
     */
    private val _effect: Channel<ArticleEffect> = Channel(Channel.BUFFERED)
    val effect: Flow<ArticleEffect> = _effect.receiveAsFlow()

    /**
     * Dispatches user intents to the appropriate handler.
     */
    fun onIntent(intent: ArticleIntent) {
        when (intent) {
            is ArticleIntent.LoadArticle -> loadArticle(intent.articleId)
            is ArticleIntent.MarkHelpful -> markHelpful(intent.helpful)
            is ArticleIntent.OpenRelatedArticle -> openRelatedArticle(intent.articleId)
            is ArticleIntent.ClearError -> clearError()
        }
    }

    /**
     * Holds the latest load so that a new LoadArticle can cancel it. Without this, a slower
     * earlier request could finish last and put the wrong article into state.
     */
    private var loadJob: Job? = null

    private fun loadArticle(articleId: String) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Resetting feedbackSubmitted lets the user give feedback again on the newly loaded
            // article.
            _state.update { it.copy(isLoading = true, feedbackSubmitted = false) }

            try {
                val articleResult = repository.getArticle(articleId)
                
                // On success, null tags and null relatedArticles become empty lists. Each related
                // summary becomes a HelpArticle with empty tags and helpfulCount 0. A missing
                // summary or category becomes an empty string. Both timestamps come from the
                // summary's updatedAt.
                articleResult.fold(
                    onSuccess = { domainArticle ->
                        // Convert domain Article to HelpArticle for UI
                        val article = HelpArticle(
                            id = domainArticle.id,
                            title = domainArticle.title,
                            content = domainArticle.content,
                            categoryKey = domainArticle.categoryId,
                            tags = domainArticle.tags ?: emptyList(),
                            viewCount = domainArticle.viewCount,
                            helpfulCount = domainArticle.helpfulCount,
                            createdAt = domainArticle.createdAt.toEpochMilli(),
                            updatedAt = domainArticle.updatedAt.toEpochMilli(),
                        )
                        
                        // Map related articles (convert ArticleSummary to HelpArticle for UI compatibility)
                        val relatedArticles = domainArticle.relatedArticles?.map { summary: ArticleSummary ->
                            HelpArticle(
                                id = summary.id,
                                title = summary.title,
                                content = summary.summary ?: "",
                                categoryKey = summary.categoryId ?: "",
                                tags = emptyList(),
                                viewCount = summary.viewCount,
                                helpfulCount = 0,
                                createdAt = summary.updatedAt.toEpochMilli(),
                                updatedAt = summary.updatedAt.toEpochMilli(),
                            )
                        } ?: emptyList()
                        
                        _state.update { 
                            it.copy(
                                isLoading = false,
                                article = article,
                                relatedArticles = relatedArticles
                            )
                        }
                    },
                    onFailure = { error ->
                        _state.update { 
                            // A failure with no message shows "Article not found". Exceptions
                            // caught below store e.message as it is, which may be null.
                            it.copy(
                                isLoading = false,
                                error = error.message ?: "Article not found"
                            )
                        }
                    }
                )
            } catch (e: CancellationException) {
                // Rethrowing stops a cancelled load, for example one cancelled by a newer
                // LoadArticle, from being recorded as an error.
                throw e
            } catch (e: Exception) {
                _state.update { 
                    it.copy(
                        isLoading = false,
                        error = e.message
                    )
                }
            }
        }
    }

    /**
     * feedbackSubmitted is set only after the repository reports success. Failures never change
     * state and only produce a snackbar.
     */
    private fun markHelpful(isHelpful: Boolean) {
        viewModelScope.launch {
            try {
                // The id is read when the coroutine runs, so feedback goes to whichever article
                // state holds at that moment. If no article is loaded, the repository isn't
                // called.
                val articleId = _state.value.article?.id
                if (articleId != null) {
                    val result = repository.markArticleHelpful(
                        articleId = articleId,
                        isHelpful = isHelpful,
                        comment = null
                    )
                    
                    result.fold(
                        onSuccess = {
                            _state.update { it.copy(feedbackSubmitted = true) }
                            _effect.send(ArticleEffect.ShowSnackbar(R.string.support_feedback_thanks))
                        },
                        onFailure = {
                            _effect.send(ArticleEffect.ShowSnackbar(R.string.error_network))
                        }
                    )
                } else {
                    _effect.send(ArticleEffect.ShowSnackbar(R.string.error_network))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _effect.send(ArticleEffect.ShowSnackbar(R.string.error_network))
            }
        }
    }

    private fun openRelatedArticle(articleId: String) {
        // send is a suspend function, so it runs in a coroutine. If the channel buffer is full, it
        // waits until the UI collects.
        viewModelScope.launch {
            _effect.send(ArticleEffect.NavigateToArticle(articleId))
        }
    }

    private fun clearError() {
        // Runs synchronously and clears only error, leaving the article and related articles in
        // place.
        _state.update { it.copy(error = null) }
    }
}
