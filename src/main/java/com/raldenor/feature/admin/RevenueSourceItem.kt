/*
 * One revenue source's USD amount, share and trend, stored without validation.
 */
package com.raldenor.feature.admin

data class RevenueSourceItem(
    val type: String,
    val amountUsd: Double,
    val percentage: Double,
    val trendPct: Double,
)
