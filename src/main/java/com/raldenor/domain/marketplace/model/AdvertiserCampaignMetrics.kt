/*
 * Carries one campaign's budget, spend and delivery counts, keeping money as BigDecimal and
 * click-through rate as a Double percent, over a start-to-end period.
 */
package com.raldenor.domain.marketplace.model

import java.math.BigDecimal
import java.time.Instant

data class AdvertiserCampaignMetrics(
    val id: String,
    val name: String,
    val status: String,
    val format: String,
    val budgetUsd: BigDecimal,
    val spentUsd: BigDecimal,
    val impressions: Int,
    val clicks: Int,
    val conversions: Int,
    val ctrPercent: Double,
    val cpcUsd: BigDecimal,
    val viewRatePercent: Int,
    val startAt: Instant,
    val endAt: Instant
)
