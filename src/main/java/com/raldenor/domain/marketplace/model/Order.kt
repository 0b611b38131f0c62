/*
 * Holds one marketplace order with its billing, lifecycle times and money amounts, and derives
 * status checks from them. The time-based checks read the clock on every access, so their results
 * can change between calls while the data stays the same.
 */
package com.raldenor.domain.marketplace.model

import java.math.BigDecimal
import java.time.Instant

data class Order(
    val id: String,
    val customerId: String,
    val planId: String,
    val billingType: BillingType,
    val status: OrderStatus,
    val assignedNodeId: String?,
    val startedAt: Instant?,
    val expiresAt: Instant?,
    val graceUntil: Instant?,
    // Admission-Zeitpunkt für PENDING_ADMISSION Orders
    val admissionUnlockAt: Instant? = null,
    val totalCost: BigDecimal,
    val paidAmount: BigDecimal,
    val refundedAmount: BigDecimal,
    val paygHoursUsed: BigDecimal,
    val createdAt: Instant,
    val plan: Plan? = null,
    val server: ServerInstance? = null,
    val canUpgrade: Boolean = false
) {
    /** True wenn Order im Status PENDING_ADMISSION ist */
    val isPendingAdmission: Boolean get() = status == OrderStatus.PENDING_ADMISSION

    /** Sekunden bis Admission freigegeben wird (null wenn admissionUnlockAt fehlt) */
    val admissionSecondsRemaining: Long?
        get() = admissionUnlockAt?.let { unlock ->
            val seconds = unlock.epochSecond - Instant.now().epochSecond
            // This goes negative once the unlock time has passed, because it is not clamped to
            // zero.
            seconds
        }

    val isExpired: Boolean
        get() {
            // An order without an expiry time is never counted as expired.
            val exp = expiresAt ?: return false
            return Instant.now().isAfter(exp)
        }

    val isInGracePeriod: Boolean
        get() {
            // Both GRACE status and a graceUntil still in the future are required, so a GRACE
            // order without graceUntil returns false.
            if (status != OrderStatus.GRACE) return false
            val grace = graceUntil ?: return false
            return Instant.now().isBefore(grace)
        }

    val canCancel: Boolean
        get() = status == OrderStatus.ACTIVE || status == OrderStatus.PAUSED

    /**
     * Only billing types whose value starts with subscription qualify, and only while ACTIVE or
     * GRACE.
     */
    val canRenew: Boolean
        get() = billingType.value.startsWith("subscription") &&
                (status == OrderStatus.ACTIVE || status == OrderStatus.GRACE)
}
