/*
 * Records a bidder's automatic overbid ceiling for one auction; cancellation time defaults to
 * null.
 */
package com.raldenor.domain.referral.model

import java.math.BigDecimal
import java.time.Instant

data class AutoOverbid(
    val id: String,
    val auctionId: String,
    val bidderId: String,
    val maxAmount: BigDecimal,
    val isActive: Boolean,
    val createdAt: Instant,
    val cancelledAt: Instant? = null
)
