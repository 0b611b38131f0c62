/*
 * Holds one plan's resource sizes and its weekly, monthly and hourly prices, and turns them into
 * display strings. Every member only reads the constructor values, so there is no shared state and
 * no required call order.
 */
package com.raldenor.domain.marketplace.model

import java.math.BigDecimal
import java.util.Locale

data class Plan(
    val id: String,
    val name: String,
    val displayName: String,
    val description: String,
    val ramMb: Int,
    val storageGb: Int,
    val cpuPercent: Int,
    val priceWeek: BigDecimal,
    val priceMonth: BigDecimal,
    val priceHour: BigDecimal,
    val isActive: Boolean,
    val sortOrder: Int
) {
    /**
     * Divides by 1024.0, so the result keeps its fraction: 1536 MB gives 1.5.
     */
    val ramGb: Double
        get() = ramMb / 1024.0

    fun formatRam(): String {
        // From 1024 MB upward, toInt drops the fraction, so 1536 MB shows as "1 GB". Below that
        // the raw megabytes are shown.
        return if (ramMb >= 1024) {
            "${ramGb.toInt()} GB"
        } else {
            "$ramMb MB"
        }
    }

    fun formatStorage(): String {
        return "$storageGb GB"
    }

    fun formatPriceWeek(): String {
        // Locale.US keeps the decimal point as a dot whatever the device locale is.
        return "$${String.format(Locale.US, "%.2f", priceWeek.toDouble())}"
    }

    fun formatPriceMonth(): String {
        return "$${String.format(Locale.US, "%.2f", priceMonth.toDouble())}"
    }

    fun formatPriceHour(): String {
        // Hourly prices get four decimals, so 0.0125 renders as "$0.0125".
        return "$${String.format(Locale.US, "%.4f", priceHour.toDouble())}"
    }
}
