/*
 * Carries a license quote for one user, with every amount, percent, version and asOf value kept as
 * a String.
 */
package com.raldenor.domain.referral.model

data class MemGuardLicenseQuote(
    val userId: String,
    val inputAmountRaw: String,
    val baseNew: String,
    val bonusNew: String,
    val carryNew: String,
    val availableAfter: String,
    val bonusPercent: String,
    val accountVersion: String,
    val rulesVersion: String,
    val asOf: String,
)
