/*
 * Immutable help-center screen state, where every field has a default, so a no-argument instance
 * starts idle and empty with the default categories.
 */
package com.raldenor.feature.support

import com.raldenor.feature.support.model.HelpArticle
import com.raldenor.feature.support.model.HelpCategory

/**
 * All properties are vals, so updates produce new instances via copy.
 */
data class HelpCenterState(
    val isLoading: Boolean = false,
    val categories: List<HelpCategory> = HelpCategory.DEFAULT_CATEGORIES,
    val selectedCategory: String? = null,
    val articles: List<HelpArticle> = emptyList(),
    val searchQuery: String = "",
    val isSearchActive: Boolean = false,
    val searchResults: List<HelpArticle> = emptyList(),
    val error: String? = null,
)
