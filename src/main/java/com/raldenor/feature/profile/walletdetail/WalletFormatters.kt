/*
 * Turns wallet numbers into display text: dollar amounts with adaptive precision, compact K/M
 * dollar figures and signed percentages. Both BigDecimal formatters first run a private length
 * guard, and each public function returns a dash placeholder rather than throwing on null,
 * oversized or failing input.
 */
package com.raldenor.feature.profile.walletdetail

import android.util.Log
import java.math.BigDecimal
import java.math.RoundingMode

/** Returns the plain string form, or null when it is longer than [maxLength] or cannot be built. */
private fun BigDecimal.toStringSafe(maxLength: Int = 50): String? =
    try {
        // Length is measured on toString, which may use exponent notation, so the limit caps that
        // form rather than the expanded digits.
        toString().takeIf { it.length <= maxLength }
            ?: run {
                Log.w("WalletFormatters", "BigDecimal too large: ${toString().take(20)}... (${toString().length} chars)")
                null
            }
    } catch (e: OutOfMemoryError) {
        Log.e("WalletFormatters", "OutOfMemoryError in toString", e)
        null
    }

/** USD display with two decimals, or six decimals for amounts below one cent. */
fun formatUsd(value: BigDecimal): String {
    // Only the null check matters here; a value whose string form passes 50 characters yields
    // "$—".
    value.toStringSafe() ?: return "$—"
    return try {
        // E.g. 0.004 becomes "$0.004000" and 12.345 becomes "$12.35"; any value below 0.01,
        // negatives included, gets six places.
        val scale = if (value < BigDecimal("0.01")) 6 else 2
        "$${value.setScale(scale, RoundingMode.HALF_UP).toPlainString()}"
    } catch (e: OutOfMemoryError) {
        Log.e("WalletFormatters", "OutOfMemoryError formatting USD", e)
        "$—"
    } catch (e: java.lang.ArithmeticException) {
        Log.e("WalletFormatters", "ArithmeticException formatting USD", e)
        "$—"
    }
}

/** Compact form e.g. "$1.4K", "$2.3M". */
fun formatCompact(value: BigDecimal): String {
    value.toStringSafe() ?: return "$—"
    return try {
        when {
            value >= BigDecimal("1000000") -> {
                // One decimal, half-up: 1,450,000 gives 1.45, rounded to "$1.5M"; values below
                // 1000, negatives included, fall through to whole-unit rounding.
                val m = value.divide(BigDecimal("1000000"), 1, RoundingMode.HALF_UP)
                "$${m}M"
            }
            value >= BigDecimal("1000") -> {
                val k = value.divide(BigDecimal("1000"), 1, RoundingMode.HALF_UP)
                "$${k}K"
            }
            else -> "$${value.setScale(0, RoundingMode.HALF_UP)}"
        }
    } catch (e: OutOfMemoryError) {
        Log.e("WalletFormatters", "OutOfMemoryError formatting compact", e)
        "$—"
    } catch (e: java.lang.ArithmeticException) {
        Log.e("WalletFormatters", "ArithmeticException formatting compact", e)
        "$—"
    }
}

/** Format percentage e.g. "+34.00%", "-15.50%". */
fun formatPercentage(value: Float?): String {
    if (value == null) return "—"
    return try {
        // Zero gets "+", giving "+0.00%"; negatives take their minus from the format, and
        // String.format uses the default locale, so the separator may be a comma.
        val sign = if (value >= 0) "+" else ""
        "$sign${String.format("%.2f", value)}%"
    } catch (e: Exception) {
        Log.e("WalletFormatters", "Error formatting percentage", e)
        "—"
    }
}
