/*
 * One license payment record with amount, status and times kept as strings; receipt, acceptance
 * time and confirmations may be null.
 */
package com.raldenor.domain.referral.model

data class MemGuardLicensePayment(
    val paymentId: String,
    val receiptId: String?,
    val txHash: String,
    val amountRaw: String,
    val status: String,
    val acceptedAt: String?,
    val confirmations: String?
)
