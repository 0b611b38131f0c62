/*
 * Describes one revenue type: its USD amount, percentage share and trend percentage.
 */
package com.raldenor.domain.server.model

data class RevenueSource(
    val type: String,
    val amountUsd: Double,
    val percentage: Double,
    val trendPct: Double,
)
