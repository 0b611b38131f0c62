/*
 * Sealed set of help-center screen intents: parameterless ones are singleton objects, while data
 * classes carry a category key, article id, query text or search-active flag.
 */
package com.raldenor.feature.support

sealed class HelpCenterIntent {
    data object LoadCategories : HelpCenterIntent()

    data class SelectCategory(val categoryKey: String) : HelpCenterIntent()

    data class OpenArticle(val articleId: String) : HelpCenterIntent()

    data class Search(val query: String) : HelpCenterIntent()

    data class SetSearchActive(val active: Boolean) : HelpCenterIntent()

    data object SubmitSearch : HelpCenterIntent()

    data object ClearCategory : HelpCenterIntent()

    data object ClearError : HelpCenterIntent()
}
