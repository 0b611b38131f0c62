/*
 * Groups freshness flags, optional hints, attention items and an optional suggested action for
 * context extras.
 */
package com.raldenor.feature.dashboard.data

/**
 * Every field has a default, so calling the constructor with no arguments gives a state that is
 * neither stale nor offline, has freshUntilMs of zero and no hints or items, and sets no action or
 * warning.
 */
data class HomeContextExtrasState(
    val isStale: Boolean = false,
    val isOffline: Boolean = false,
    val freshUntilMs: Long = 0L,
    val walletHint: String? = null,
    val rewardsHint: String? = null,
    val attentionItems: List<String> = emptyList(),
    val suggestedActionLabel: String? = null,
    val suggestedActionTarget: String? = null,
    val warningCode: String? = null
)
