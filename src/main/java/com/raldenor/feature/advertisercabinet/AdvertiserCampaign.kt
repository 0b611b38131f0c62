/*
 * Holds one advertiser campaign as an immutable value, combining its budget, spend, delivery
 * counts and creative.
 */
package com.raldenor.feature.advertisercabinet

import java.math.BigDecimal

/**
 * Money uses BigDecimal and counts use Int; ctrPercent and cpcUsd are stored as given, not derived
 * from clicks here.
 */
data class AdvertiserCampaign(
    val id: String,
    val name: String,
    val status: CampaignStatus,
    val format: CampaignFormat,
    val budgetUsd: BigDecimal,
    val spentUsd: BigDecimal,
    val impressions: Int,
    val clicks: Int,
    val ctrPercent: BigDecimal,
    val cpcUsd: BigDecimal,
    val startDateLabel: String,
    val endDateLabel: String,
    val dailyBudgetUsd: BigDecimal,
    val creative: CampaignCreative,
    val conversions: Int,
    val viewRatePercent: Int,
)
