/*
 * Immutable earned and pending payout totals, with an optional last calculation time.
 */
package com.raldenor.domain.server.model

import java.time.Instant

data class AdminNodeAccrualSummary(
    val totalEarned: Double,
    val pendingPayout: Double,
    val lastCalculatedAt: Instant?,
)
