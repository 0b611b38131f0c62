package com.raldenor.domain.marketplace.model

import java.math.BigDecimal

/**
 * Domain model for a marketplace balance.
 */
data class BalanceData(
    val customerBalance: BigDecimal,
    val pendingEarnings: BigDecimal
)
