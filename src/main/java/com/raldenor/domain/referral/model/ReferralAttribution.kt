/*
 * Holds a user's attribution for a contract; state and reason are required, while source,
 * acceptance time and receipt id may be null.
 */
package com.raldenor.domain.referral.model

data class ReferralAttribution(
    val userId: String,
    val contract: String,
    val state: String,
    val source: String?,
    val reason: String,
    val acceptedAt: String?,
    val receiptId: String?,
)
