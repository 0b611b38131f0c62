/*
 * Carries one decision message with its kind, target and source references.
 */
package com.raldenor.core.network.api

data class DecisionSummaryItemDto(
    val id: String = "",
    val appliesTo: String = "",
    val kind: String = "",
    val message: String = "",
    val sourceRefs: List<String> = emptyList(),
)
