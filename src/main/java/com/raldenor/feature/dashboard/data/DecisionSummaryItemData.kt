/*
 * Immutable record for one decision summary entry: its message, what it applies to, and its source
 * references.
 */
package com.raldenor.feature.dashboard.data

data class DecisionSummaryItemData(
    val id: String,
    val appliesTo: String,
    val kind: String,
    val message: String,
    val sourceRefs: List<String>
)
