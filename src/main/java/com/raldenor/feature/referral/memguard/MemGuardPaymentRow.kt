package com.raldenor.feature.referral.memguard

/**
 * Payment row. Read-only.
 */
data class MemGuardPaymentRow(
    val id: String,
    val acceptedAt: String?,
    val amountRaw: String?,
    val notice: MemGuardNotice,
    val receiptId: String?,
)
