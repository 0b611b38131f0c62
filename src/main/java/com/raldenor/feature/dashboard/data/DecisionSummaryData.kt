/*
 * Summarises the decision items for one surface, with a count and a presence flag.
 */
package com.raldenor.feature.dashboard.data

data class DecisionSummaryData(
    val surface: String,
    val itemCount: Int,
    val hasItems: Boolean,
    val items: List<DecisionSummaryItemData>,
)
