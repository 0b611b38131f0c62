package com.raldenor.core.common.extensions

import android.util.Log
import java.math.BigDecimal

/**
 * Checks if a BigDecimal is a finite number (not NaN or Infinity).
 * BigDecimal itself always represents finite values, but the underlying
 * Double conversion could produce NaN or Infinity.
 */
fun BigDecimal.isFinite(): Boolean {
    return try {
        toDouble().let { it.isFinite() }
    } catch (e: NumberFormatException) {
        false
    }
}

/**
 * Safely convert BigDecimal to Float.
 * Returns null if the value is NaN or Infinity.
 */
fun BigDecimal.toFloatSafe(): Float? {
    // Null exactly when the Float form is not finite.
    return toFloat().takeIf { it.isFinite() }
}

/**
 * Safely convert a string to BigDecimal.
 * Returns null if the string cannot be parsed.
 */
fun String.toBigDecimalSafe(): BigDecimal? {
    return try {
        // Returns null for unparseable input such as "abc".
        toBigDecimalOrNull()
    } catch (e: NumberFormatException) {
        Log.w("NumberExtensions", "Invalid BigDecimal string: $this", e)
        null
    }
}
