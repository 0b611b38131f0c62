package com.raldenor.feature.referral

/**
 * Promotional offer.
 */
data class ActivePromo(
    val id: String,
    val title: String,
    val description: String,
    val multiplier: Float,
    val expiresAt: Long,
    val bannerUrl: String?
) {
    /**
     * Check if promo is expired.
     */
    val isExpired: Boolean
        get() = System.currentTimeMillis() > expiresAt
    
    /**
     * Get remaining time in millis.
     */
    val remainingTimeMillis: Long
        get() = (expiresAt - System.currentTimeMillis()).coerceAtLeast(0)
}
