/*
 * Carries account billing totals and turns money fields into dollar strings for display;
 * pendingBalance defaults to zero when omitted.
 */
package com.raldenor.domain.marketplace.model

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Domain model for billing information.
 */
data class BillingInfo(
    val balance: BigDecimal,
    val pendingBalance: BigDecimal = BigDecimal.ZERO,
    val totalSpent: BigDecimal,
    val totalEarned: BigDecimal,
    val activeOrders: Int,
    val monthlySpending: BigDecimal
) {
    // UI formatting
    val formattedBalance: String get() = "$${balance.setScale(2, RoundingMode.HALF_UP)}"
    /**
     * Each formatter rounds half up to two places, so 12.345 becomes "$12.35".
     */
    val formattedTotalSpent: String get() = "$${totalSpent.setScale(2, RoundingMode.HALF_UP)}"
    val formattedMonthlySpending: String get() = "$${monthlySpending.setScale(2, RoundingMode.HALF_UP)}"
}
