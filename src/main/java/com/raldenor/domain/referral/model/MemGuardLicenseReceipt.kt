/*
 * Records one license operation for a user: its kind, acceptance time, account versions before and
 * after, the rules version, and a nullable cause receipt and view.
 */
package com.raldenor.domain.referral.model

data class MemGuardLicenseReceipt(
    val userId: String,
    val id: String,
    val operationKind: String,
    val acceptedAt: String,
    val accountVersionBefore: String,
    val accountVersionAfter: String,
    val rulesVersion: String,
    val causeReceiptId: String?,
    val view: MemGuardLicenseReceiptView?,
)
