/*
 * Drives a help-center screen by turning intents into repository calls, folding each Result into
 * an immutable state held in a StateFlow, and emitting one-off navigation events through a
 * buffered channel. Categories and a large article list start loading as soon as the view model is
 * created. Category selection and search each run in their own cancellable job, so a newer request
 * replaces an older one. Every request uses the language code fixed at construction. Category
 * errors surface as a message in state until ClearError removes it, while search failures only
 * empty the results.
 */
package com.raldenor.feature.support.helpcenter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.locale.LocaleManager
import com.raldenor.domain.support.repository.SupportRepository
import com.raldenor.feature.support.HelpCenterEffect
import com.raldenor.feature.support.HelpCenterIntent
import com.raldenor.feature.support.HelpCenterState
import com.raldenor.feature.support.mapper.toFeature
import com.raldenor.feature.support.model.HelpArticle
import com.raldenor.feature.support.model.HelpCategory
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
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

@HiltViewModel
class HelpCenterViewModel @Inject constructor(
    private val repository: SupportRepository,
    private val localeManager: LocaleManager
) : ViewModel() {

    private val _state = MutableStateFlow(HelpCenterState())
    val state: StateFlow<HelpCenterState> = _state.asStateFlow()

    /**
     * A buffered channel keeps effects sent before the screen starts collecting instead of
     * dropping them, and receiveAsFlow hands each effect to a single collector rather than
     * replaying it.
     */
    private val _effect = Channel<HelpCenterEffect>(Channel.BUFFERED)
    val effect: Flow<HelpCenterEffect> = _effect.receiveAsFlow()

    /**
     * Holds the mapped result of the startup fetch of up to 1000 articles, or an empty list when
     * that fetch fails or throws.
     */
    private var allArticles: List<HelpArticle> = emptyList()
    /**
     * Kept so that a new selection can cancel the previous request, which stops a slower, older
     * response from overwriting newer state.
     */
    private var categoryJob: Job? = null
    private var searchJob: Job? = null
    /**
     * Read once at construction: a selected locale's code wins, otherwise the device language is
     * used. A later locale change therefore does not reach requests from this instance.
     */
    private val currentLang = localeManager.getSelectedLocale()?.code ?: Locale.getDefault().language

    /**
     * Both loads launch concurrently and neither waits on the other.
     */
    init {
        loadCategories()
        loadAllArticles()
    }

    fun onIntent(intent: HelpCenterIntent) {
        when (intent) {
            is HelpCenterIntent.LoadCategories -> loadCategories()
            is HelpCenterIntent.SelectCategory -> selectCategory(intent.categoryKey)
            is HelpCenterIntent.ClearCategory -> clearCategory()
            is HelpCenterIntent.Search -> search(intent.query)
            is HelpCenterIntent.SubmitSearch -> submitSearch()
            is HelpCenterIntent.SetSearchActive -> setSearchActive(intent.active)
            is HelpCenterIntent.OpenArticle -> openArticle(intent.articleId)
            is HelpCenterIntent.ClearError -> clearError()
        }
    }

    private fun loadCategories() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true) }

            try {
                // Each server category is matched against a built-in default by slug and name. A
                // match supplies both language texts and the icon. Without a match, the server
                // name fills both languages, a missing description becomes empty, and a missing
                // emoji falls back to the book icon.
                repository.getCategories(currentLang).fold(
                    onSuccess = { categories ->
                        _state.update {
                            it.copy(
                                isLoading = false,
                                categories = categories.map { category ->
                                    val defaultCat = HelpCategory.findDefaultCategory(category.slug, category.name)
                                    HelpCategory(
                                        key = category.slug,
                                        nameEn = defaultCat?.nameEn ?: category.name,
                                        nameRu = defaultCat?.nameRu ?: category.name,
                                        descriptionEn = defaultCat?.descriptionEn ?: (category.description ?: ""),
                                        descriptionRu = defaultCat?.descriptionRu ?: (category.description ?: ""),
                                        iconName = defaultCat?.iconName ?: (category.iconEmoji ?: "📚"),
                                        articleCount = category.articleCount
                                    )
                                }
                            )
                        }
                    },
                    onFailure = { error ->
                        _state.update { it.copy(isLoading = false, error = error.message) }
                    }
                )
            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation is not turned into an error message by
                // the general catch below.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }

    private fun loadAllArticles() {
        viewModelScope.launch {
            try {
                // A null category with page 1 and size 1000 requests every category's articles in
                // one page.
                repository.getArticles(null, currentLang, 1, 1000).fold(
                    onSuccess = { response ->
                        allArticles = response.articles.map { it.toFeature() }
                    },
                    onFailure = {
                        allArticles = emptyList()
                    }
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                allArticles = emptyList()
            }
        }
    }

    private fun selectCategory(categoryKey: String) {
        // Cancelling first means rapid taps leave only the last category's request running.
        categoryJob?.cancel()
        categoryJob = viewModelScope.launch {
            // The selection is recorded before the fetch so the screen reflects it at once. The
            // previous articles stay in state until the new page of up to 100 arrives.
            _state.update { it.copy(selectedCategory = categoryKey, isLoading = true) }

            try {
                repository.getArticles(categoryKey, currentLang, 1, 100).fold(
                    onSuccess = { response ->
                        _state.update {
                            it.copy(
                                isLoading = false,
                                articles = response.articles.map { article -> article.toFeature() }
                            )
                        }
                    },
                    onFailure = { error ->
                        _state.update { it.copy(isLoading = false, error = error.message) }
                    }
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }

    private fun clearCategory() {
        // Captured before cancel, since isActive turns false afterwards. A cancelled load never
        // reaches its own update, so its isLoading true would otherwise stick. When nothing was
        // pending, isLoading is left untouched so that a category list still loading is not marked
        // done.
        val pending = categoryJob?.isActive == true
        categoryJob?.cancel()
        _state.update { it.copy(selectedCategory = null, articles = emptyList(), isLoading = if (pending) false else it.isLoading) }
    }

    private fun search(query: String) {
        // The query is stored before the length check, so the field reflects every keystroke even
        // when no search runs.
        _state.update { it.copy(searchQuery = query) }
        searchJob?.cancel()

        // Queries shorter than two characters clear results without a request. For example, "a"
        // empties the list, while "ab" searches with a limit of 20 hits.
        if (query.length >= 2) {
            searchJob = viewModelScope.launch {
                try {
                    repository.searchArticles(query, currentLang, 20).fold(
                        onSuccess = { articles ->
                            _state.update {
                                // Search hits carry less than full articles. A missing summary or
                                // category becomes an empty string, tags are empty, helpfulCount
                                // is zero, and updatedAt fills both timestamps.
                                it.copy(
                                    searchResults = articles.map { article ->
                                        HelpArticle(
                                            id = article.id,
                                            title = article.title,
                                            content = article.summary ?: "",
                                            categoryKey = article.categoryId ?: "",
                                            tags = emptyList(),
                                            viewCount = article.viewCount,
                                            helpfulCount = 0,
                                            createdAt = article.updatedAt.toEpochMilli(),
                                            updatedAt = article.updatedAt.toEpochMilli()
                                        )
                                    }
                                )
                            }
                        },
                        onFailure = {
                            _state.update { it.copy(searchResults = emptyList()) }
                        }
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    _state.update { it.copy(searchResults = emptyList()) }
                }
            }
        } else {
            _state.update { it.copy(searchResults = emptyList()) }
        }
    }

    private fun submitSearch() {
        // Search results are already updated by search()
    }

    private fun setSearchActive(active: Boolean) {
        // Cancelling on deactivation stops a late response from refilling results that the update
        // below clears.
        if (!active) searchJob?.cancel()
        _state.update {
            it.copy(
                isSearchActive = active,
                searchQuery = if (!active) "" else it.searchQuery,
                searchResults = if (!active) emptyList() else it.searchResults
            )
        }
    }

    private fun openArticle(articleId: String) {
        viewModelScope.launch {
            // Launched so that onIntent stays non-suspending; send only suspends if the buffer is
            // full.
            _effect.send(HelpCenterEffect.NavigateToArticle(articleId))
        }
    }

    private fun clearError() {
        // Loads set error on failure but never reset it on success, so a message stays in state
        // until this runs.
        _state.update { it.copy(error = null) }
    }
}
