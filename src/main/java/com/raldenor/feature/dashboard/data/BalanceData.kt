/*
 * Holds the customer balance and pending earnings as exact decimals.
 */
package com.raldenor.feature.dashboard.data

import java.math.BigDecimal

data class BalanceData(
    val customerBalance: BigDecimal,
    val pendingEarnings: BigDecimal,
)
