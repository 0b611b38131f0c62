package com.raldenor.feature.referral.components

import java.time.Instant

/**
 * Recent referral data class
 */
data class RecentReferral(
    val userId: String,
    val username: String?,
    val avatarUrl: String? = null,
    val level: Int,
    val joinedAt: Instant,
)
