/*
 * A time-limited referral promotion whose expiry getters read the system clock on each access.
 */
package com.raldenor.domain.referral.model

/**
 * Referral promotions.
 */
data class ReferralPromo(
    val id: String,
    val title: String,
    val description: String,
    val multiplier: Float,        // e.g. 2.0 for x2
    val expiresAt: Long,
    val bannerUrl: String?
) {
    val isExpired: Boolean get() = System.currentTimeMillis() > expiresAt
    /**
     * Clamped so that expired promotions report 0 rather than a negative remainder.
     */
    val remainingTimeMillis: Long get() = (expiresAt - System.currentTimeMillis()).coerceAtLeast(0)
}
