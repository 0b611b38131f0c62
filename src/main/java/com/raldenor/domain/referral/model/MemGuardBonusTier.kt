/*
 * Pairs a threshold with its bonus percent, both kept as unparsed strings.
 */
package com.raldenor.domain.referral.model

data class MemGuardBonusTier(
    val thresholdRaw: String,
    val bonusPercent: String
)
