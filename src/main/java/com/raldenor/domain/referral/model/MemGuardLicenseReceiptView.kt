/*
 * Carries the result of a license receipt as plain immutable values, where status is the only
 * required field.
 */
package com.raldenor.domain.referral.model

data class MemGuardLicenseReceiptView(
    val status: String,
    val amountRaw: String?,
    val baseNew: String?,
    val bonusNew: String?,
    val carryBeforeRaw: String?,
    val carryAfterRaw: String?,
    val paidTotalAfterRaw: String?,
    val availableAfter: String?,
    val txHash: String?,
    val issuanceId: String?,
)
