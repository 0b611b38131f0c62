package com.raldenor.core.common.util

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Formats a multiplier Float to clean 2-decimal string.
 * Trailing zeros stripped. Rounds using HALF_UP.
 * Examples: 3.0f → "3", 3.25f → "3.25", 1.567f → "1.57"
 */
@Suppress("MagicNumber")
fun formatMultiplier(value: Float): String =
    BigDecimal.valueOf(value.toDouble())
        .setScale(2, RoundingMode.HALF_UP)
        .stripTrailingZeros()
        .toPlainString()
