/*
 * Holds a user's referral code, its funnel counts and its shareable link.
 */
package com.raldenor.domain.referral.model

import java.time.Instant

data class ReferralCode(
    val id: String,
    val userId: String,
    val code: String,
    val linkClicks: Int,
    val registrations: Int,
    val conversions: Int,
    val isActive: Boolean,
    val referralLink: String? = null,
    val createdAt: Instant? = null,
    val updatedAt: Instant? = null,
) {
    /**
     * Uses the stored referralLink when present, otherwise builds one from code.
     */
    val link: String
        get() = referralLink ?: "https://referrals.example/r/$code"
}
