/*
 * Pairs a period's USD revenue total with its per-source breakdown.
 */
package com.raldenor.feature.admin

data class RevenueData(
    val period: String,
    val totalUsd: Double,
    val sources: List<RevenueSourceItem>,
)
