/*
 * Holds one bid in an auction: who bid, how much and when, plus auction fields that stay null
 * unless the caller supplies them.
 */
package com.raldenor.domain.referral.model

import java.math.BigDecimal
import java.time.Instant

data class ReferralBid(
    val id: String,
    val auctionId: String,
    val bidderId: String,
    val bidderName: String?,
    val amount: BigDecimal,
    val createdAt: Instant,
    // Auction info (optional)
    val auctionStatus: AuctionStatus? = null,
    val auctionCurrentPrice: BigDecimal? = null,
    val auctionTargetUserId: String? = null,
    val auctionWinnerId: String? = null,
)
