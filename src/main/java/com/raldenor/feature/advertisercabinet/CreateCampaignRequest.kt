package com.raldenor.feature.advertisercabinet

import java.math.BigDecimal

// ── Domain-level creation request ─────────────────────────────────────────────

data class CreateCampaignRequest(
    val name: String,
    val format: CampaignFormat,
    val budgetUsd: BigDecimal,
    val dailyBudgetUsd: BigDecimal,
    val startDate: String,
    val endDate: String,
    val geo: Set<String>,
    val devices: Set<String>,
    val hours: String,
    val creativeName: String,
    val creativeUri: String,
    val creativeType: CreativeType,
)
