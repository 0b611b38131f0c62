/*
 * Holds one period's advertiser counts, rates as percentages and USD amounts as BigDecimal.
 */
package com.raldenor.domain.marketplace.model

import java.math.BigDecimal

data class AdvertiserOverviewMetrics(
    val impressions: Int,
    val clicks: Int,
    val conversions: Int,
    val ctrPercent: Double,
    val cpcUsd: BigDecimal,
    val viewRatePercent: Double,
    val spentUsd: BigDecimal
)
