/*
 * Immutable support-context snapshot with loading, stale and offline flags plus optional text
 * hints. Every field has a default, so SupportContextState() means not loading, no warning and
 * empty suggestion lists.
 */
package com.raldenor.feature.support

data class SupportContextState(
    val isLoading: Boolean = false,
    val isStale: Boolean = false,
    val isOffline: Boolean = false,
    val freshUntilMs: Long = 0L,
    val responseMode: String? = null,
    val replyPressure: String? = null,
    val supportSummary: String? = null,
    val suggestedArticleIds: List<String> = emptyList(),
    val suggestedArticleTitles: List<String> = emptyList(),
    /**
     * Support warning code, or null when there is none.
     */
    val warningCode: String? = null,
)
