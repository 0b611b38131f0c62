/*
 * Carries a provider's earnings totals, order counts and average rating, and derives display
 * strings from them. Each formatted amount is rounded half-up to two decimals and prefixed with a
 * dollar sign. The star string is built from averageRating alone.
 */
package com.raldenor.domain.marketplace.model

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Summary of a provider's earnings.
 */
data class ProviderEarnings(
    val totalEarned: BigDecimal,
    val pendingEarnings: BigDecimal,
    val todayEarned: BigDecimal,
    val weekEarned: BigDecimal,
    val monthEarned: BigDecimal,
    val totalOrders: Int,
    val activeAssignments: Int,
    val averageRating: Double,
    val debt: BigDecimal = BigDecimal.ZERO
) {
    /**
     * setScale with HALF_UP rounds 12.345 to 12.35, which gives "$12.35".
     */
    val formattedTotalEarned: String
        get() = "$${totalEarned.setScale(2, RoundingMode.HALF_UP)}"

    val formattedPendingEarnings: String
        get() = "$${pendingEarnings.setScale(2, RoundingMode.HALF_UP)}"

    val formattedTodayEarned: String
        get() = "$${todayEarned.setScale(2, RoundingMode.HALF_UP)}"

    val formattedWeekEarned: String
        get() = "$${weekEarned.setScale(2, RoundingMode.HALF_UP)}"

    val formattedMonthEarned: String
        get() = "$${monthEarned.setScale(2, RoundingMode.HALF_UP)}"

    val ratingStars: String
        get() {
            // toInt truncates, so 3.7 yields three full stars.
            val fullStars = averageRating.toInt()
            // A leftover fraction of 0.5 or more adds a half mark, so 3.7 renders as "★★★½☆".
            val hasHalf = averageRating - fullStars >= 0.5
            return buildString {
                append("★".repeat(fullStars))
                if (hasHalf) append("½")
                // Pads to five symbols in total for ratings from 0 to 5. A rating of 5.5 or more
                // makes this count negative, and repeat throws IllegalArgumentException for that.
                append("☆".repeat(5 - fullStars - if (hasHalf) 1 else 0))
            }
        }
}
