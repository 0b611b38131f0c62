package com.raldenor.feature.referral.memguard

/**
 * Receipt detail.
 */
data class MemGuardReceiptView(
    val id: String,
    val amountRaw: String?,
    val baseNew: String?,
    val bonusNew: String?,
    val carryBeforeRaw: String?,
    val carryAfterRaw: String?,
    val rulesVersion: String?,
    val notice: MemGuardNotice,
)
