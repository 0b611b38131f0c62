package com.raldenor.feature.referral

import java.math.BigDecimal

/**
 * Level statistics for UI display.
 */
data class LevelStat(
    val level: Int,
    val percentage: Float,
    val referrals: Int,
    val earnings: BigDecimal,
    val isActive: Boolean
) {
    /**
     * Format percentage for display.
     */
    val formattedPercentage: String
        get() = "${(percentage * 100).toInt()}%"
}
