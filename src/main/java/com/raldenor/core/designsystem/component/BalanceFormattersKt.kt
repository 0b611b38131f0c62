/*
 * Formats amounts with comma grouping and exactly two decimals, e.g. 1234.5 becomes "1,234.50".
 */
@file:JvmName("BalanceFormattersKt")

package com.raldenor.core.designsystem.component

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

private val usSymbols = java.text.DecimalFormatSymbols(java.util.Locale.US).apply {
    groupingSeparator = ','
    decimalSeparator = '.'
}

/**
 * Rounds half up first, so 2.345 becomes 2.35 and -0.005 becomes -0.01.
 */
fun formatBalance(balance: BigDecimal): String =
    DecimalFormat("#,##0.00", usSymbols).format(balance.setScale(2, RoundingMode.HALF_UP))

/**
 * Rounding here is left to DecimalFormat's default, half-even.
 */
fun formatUsd(value: Double): String =
    DecimalFormat("#,##0.00", usSymbols).format(value)
