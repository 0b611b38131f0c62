/*
 * Formats money as two-decimal text, from whole hundredths or from a Double.
 */
package com.raldenor.feature.admin.tabs

import java.util.Locale

// Renders an amount held in hundredths as "$units.hundredths".
private fun formatCredits(value: Long): String {
    val dollars = value / 100
    val cents = value % 100
    // Padding keeps two digits, so 1205 gives $12.05.
    return "$$dollars.${cents.toString().padStart(2, '0')}"
}

/**
 * Locale.US forces a dot decimal separator.
 */
private fun Double.format2(): String =
    String.format(Locale.US, "%.2f", this)
