package com.raldenor.feature.referral.memguard

// MemGuard account snapshot bound to its UI context, exposing the derived properties the screen
// needs.
public data class MemGuardSnapshotView(
    val context: MemGuardUiContext,
    val serverNow: String?,
    val available: String?,
    val issued: String?,
    val reserved: String?,
    val paidTotalRaw: String?,
    val minimumRaw: String?,
    val policyKnown: Boolean,
    val salesEnabled: Boolean?,
    val deliveryEnabled: Boolean?,
    val paymentDetails: MemGuardPaymentDetails?,
    val finalityMode: String?,
    val confirmations: String?,
    val minimumConfirmations: String?,
    val eligibility: String? = null,
    val latestPaymentStatus: String? = null,
    val paymentInstructionsReady: Boolean = false,
    val walletBindingId: String? = null,
    val base: String? = null,
) {
    // Data is known only if all critical facts are present.
    public val dataKnown: Boolean
        get() = eligibility != null &&
            eligibility != "unknown" &&
            available != null &&
            context.accountVersion != null &&
            context.rulesVersion != null

    // True only when both paid total and minimum are unsigned integers and paid is below the
    // minimum; anything that cannot be compared counts as not below.
    public val belowMinimum: Boolean
        get() {
            val paid = paidTotalRaw?.takeIf { MemGuardAmount.isUInt(it) } ?: return false
            val minimum = minimumRaw?.takeIf { MemGuardAmount.isUInt(it) } ?: return false
            // Compared as BigInteger so large values cannot overflow and "10" ranks above "9",
            // unlike a string comparison.
            return paid.toBigInteger() < minimum.toBigInteger()
        }

    public val paymentPending: Boolean
        get() =
            latestPaymentStatus == "observed" ||
                latestPaymentStatus == "confirming" ||
                latestPaymentStatus == "reorg_hold"

    /**
     * Branches are tried in order and the first match wins, so reorg_hold and owner_review still
     * show when the data is not known.
     */
    public val notice: MemGuardNotice
        get() = when {
            latestPaymentStatus == "reorg_hold" -> MemGuardNotice.REORG_HOLD
            // OWNER_REVIEW takes precedence over the generic read-error.
            latestPaymentStatus == "owner_review" -> MemGuardNotice.OWNER_REVIEW
            !dataKnown -> MemGuardNotice.READ_ERROR
            // Must stay before paymentPending, which is also true for "observed"; only
            // "confirming" reaches WAIT_NETWORK, since reorg_hold is taken above.
            latestPaymentStatus == "observed" -> MemGuardNotice.PAYMENT_FOUND
            paymentPending -> MemGuardNotice.WAIT_NETWORK
            latestPaymentStatus == "left_uncredited" -> MemGuardNotice.PAYMENT_LEFT_UNCREDITED
            latestPaymentStatus == "refunded" -> MemGuardNotice.PAYMENT_REFUNDED
            // A null flag is not treated as off; only an explicit false shows SALES_OFF, and the
            // same holds for DELIVERY_OFF below.
            salesEnabled == false -> MemGuardNotice.SALES_OFF
            // Sales on and a verified wallet present, but payment instructions not ready: show the
            // read-error state instead.
            salesEnabled == true && paymentDetails?.verifiedWallet != null && !paymentInstructionsReady ->
                MemGuardNotice.READ_ERROR
            deliveryEnabled == false -> MemGuardNotice.DELIVERY_OFF
            // Text comparison, so "00" does not count as empty.
            paidTotalRaw == "0" -> MemGuardNotice.EMPTY
            else -> MemGuardNotice.READY
        }
}
