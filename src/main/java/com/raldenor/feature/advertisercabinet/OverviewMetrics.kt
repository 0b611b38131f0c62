/*
 * Summary figures: impressions, clicks, conversions, CTR percent and USD spent, with BigDecimal
 * for fractions.
 */
package com.raldenor.feature.advertisercabinet

import java.math.BigDecimal

data class OverviewMetrics(
    val impressions: Int,
    val clicks: Int,
    val ctrPercent: BigDecimal,
    val spentUsd: BigDecimal,
    val conversions: Int,
)
