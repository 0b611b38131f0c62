/*
 * Immutable inbox context snapshot whose defaults describe an empty, idle state: all flags false,
 * timestamp zero, texts null, no actions.
 */
package com.raldenor.feature.inbox

data class InboxContextState(
    val isLoading: Boolean = false,
    val isStale: Boolean = false,
    val isOffline: Boolean = false,
    val freshUntilMs: Long = 0L,
    val conversationDigest: String? = null,
    val inboxSummary: String? = null,
    val recommendedActions: List<String> = emptyList(),
    val decisionSummary: String? = null,
    val warningCode: String? = null,
)
