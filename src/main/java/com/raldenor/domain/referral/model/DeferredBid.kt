/*
 * Immutable value for one bid, tying an auction and bidder to an amount, a priority and a status;
 * executedAt defaults to null.
 */
package com.raldenor.domain.referral.model

import java.math.BigDecimal
import java.time.Instant

data class DeferredBid(
    val id: String,
    val auctionId: String,
    val bidderId: String,
    val amount: BigDecimal,
    val priority: Int,
    val status: DeferredBidStatus,
    val createdAt: Instant,
    val executedAt: Instant? = null,
)
