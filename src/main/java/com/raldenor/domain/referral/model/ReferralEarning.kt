/*
 * Records one referral earning for userId tied to a referee, with its level, percentage, amount
 * and status.
 */
package com.raldenor.domain.referral.model

import java.math.BigDecimal
import java.time.Instant

data class ReferralEarning(
    val id: String,
    val userId: String,
    val refereeId: String,
    val sourceTransactionId: String?,
    val level: Int,
    val percentage: BigDecimal,
    val amount: BigDecimal,
    val status: EarningStatus,
    val description: String?,
    val createdAt: Instant,
)
