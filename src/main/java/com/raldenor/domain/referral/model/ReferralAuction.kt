/*
 * Immutable snapshot of one referral auction: the target user, start and current price, status,
 * step, winner, bid count and timing.
 */
package com.raldenor.domain.referral.model

import java.math.BigDecimal
import java.time.Instant

/**
 * Winner username, top bidder name, estimated monthly ROI and lot referral stats default to null,
 * so constructors may omit them.
 */
data class ReferralAuction(
    val id: String,
    val targetUserId: String,
    val targetUsername: String?,
    val targetAvatarUrl: String?,
    val startPrice: BigDecimal,
    val currentPrice: BigDecimal,
    val status: AuctionStatus,
    val currentStep: AuctionStep,
    val winnerId: String?,
    val winnerUsername: String? = null,
    val bidsCount: Int,
    val endsAt: Instant?,
    val startedAt: Instant?,
    val topBidderName: String? = null,
    val estimatedMonthlyRoi: BigDecimal? = null,
    val lotReferral: LotReferralStats? = null
)
