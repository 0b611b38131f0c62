/*
 * Pairs a level number with its referral count and BigDecimal earnings.
 */
package com.raldenor.feature.referral.components

import java.math.BigDecimal

data class LevelStat(
    val level: Int,
    val referrals: Int,
    val earnings: BigDecimal,
)
