/*
 * Describes a decision summary for one surface, listing its items.
 */
package com.raldenor.core.network.api

/**
 * itemCount and hasItems are stored fields, not computed from items.
 */
data class DecisionSummaryDto(
    val surface: String = "",
    val itemCount: Int = 0,
    val hasItems: Boolean = false,
    val items: List<DecisionSummaryItemDto> = emptyList(),
)
