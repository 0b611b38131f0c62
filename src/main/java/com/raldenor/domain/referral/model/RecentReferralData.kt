/*
 * Holds a referred user's id, level and join time; username may be null, and avatar defaults to
 * null.
 */
package com.raldenor.domain.referral.model

data class RecentReferralData(
    val userId: String,
    val username: String?,
    val avatarUrl: String? = null,
    val level: Int,
    val joinedAt: Long,
)
