/*
 * Holds investor pool share totals as Double, whole-number Int USD amounts, and an Instant
 * updatedAt.
 */
package com.raldenor.domain.marketplace.model

import java.time.Instant

data class InvestorPoolStats(
    val totalShareSold: Double,
    val totalShareAvailable: Double,
    val investorsCount: Int,
    val minInvestmentUsd: Int,
    val pricePerPercentUsd: Int,
    val updatedAt: Instant
)
