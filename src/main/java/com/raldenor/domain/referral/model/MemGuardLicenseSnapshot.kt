/*
 * Holds one user's license account state as an immutable value, keeping balances, versions and
 * heights as nullable Strings while userId, serverNow and eligibility are required.
 */
package com.raldenor.domain.referral.model

/**
 * Only the two payment-instruction fields have defaults, false and 0L, so callers can leave them
 * out when building a snapshot.
 */
data class MemGuardLicenseSnapshot(
    val userId: String,
    val serverNow: String,
    val accountVersion: String?,
    val rulesVersion: String?,
    val paidTotalRaw: String?,
    val carryRaw: String?,
    val baseGranted: String?,
    val bonusGranted: String?,
    val issued: String?,
    val reserved: String?,
    val available: String?,
    val finalityMode: String?,
    val minimumConfirmations: String?,
    val observedFinalizedHeight: String?,
    val eligibility: String,
    val holdReason: String?,
    val salesEnabled: Boolean,
    val deliveryEnabled: Boolean,
    val verifiedWallet: MemGuardVerifiedWallet?,
    val policy: MemGuardLicensePolicy?,
    val latestPaymentStatus: String?,
    val confirmations: String?,
    val receiptId: String?,
    val paymentInstructionsReady: Boolean = false,
    val paymentInstructionsValidForMs: Long = 0L,
)
