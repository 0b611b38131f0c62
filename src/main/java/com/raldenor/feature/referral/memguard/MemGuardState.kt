package com.raldenor.feature.referral.memguard

// Default MemGuard amount.
public const val MEMGUARD_DEFAULT_AMOUNT: String = "2500"

// Maps a payment status token to its notice; unknown tokens map to PAYMENT_UNKNOWN.
public fun memGuardPaymentNotice(status: String): MemGuardNotice = when (status) {
    "credited" -> MemGuardNotice.PAYMENT_ACCEPTED
    "observed" -> MemGuardNotice.PAYMENT_FOUND
    "confirming" -> MemGuardNotice.WAIT_NETWORK
    "reorg_hold" -> MemGuardNotice.REORG_HOLD
    "owner_review" -> MemGuardNotice.OWNER_REVIEW
    "refunded" -> MemGuardNotice.PAYMENT_REFUNDED
    "left_uncredited" -> MemGuardNotice.PAYMENT_LEFT_UNCREDITED
    else -> MemGuardNotice.PAYMENT_UNKNOWN
}
