/*
 * Pairs a period's total USD revenue with its per-source breakdown.
 */
package com.raldenor.domain.server.model

data class RevenueBySource(
    val period: String,
    val totalUsd: Double,
    val sources: List<RevenueSource>,
)
