package com.raldenor.feature.referral

import java.time.Instant

/**
 * Referral data for UI display.
 */
data class RecentReferralUi(
    val userId: String,
    val username: String?,
    val level: Int,
    val joinedAt: Instant
)
