/*
 * Per-level referral statistics with a display-ready percentage.
 */
package com.raldenor.domain.referral.model

import java.math.BigDecimal

data class ReferralLevelStat(
    val level: Int,
    val percentage: Float,
    val referrals: Int,
    val earnings: BigDecimal,
    val isActive: Boolean
) {
    /**
     * Truncates rather than rounds: 0.125 becomes 12.5 and is shown as "12%".
     */
    val formattedPercentage: String get() = "${(percentage * 100).toInt()}%"
}
