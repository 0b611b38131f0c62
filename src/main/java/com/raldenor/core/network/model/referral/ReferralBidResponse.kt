package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

/**
 * Ставка пользователя в аукционе.
 */
data class ReferralBidResponse(
    @SerializedName("id") val id: String,
    @SerializedName("auction_id") val auctionId: String,
    @SerializedName("bidder_id") val bidderId: String,
    @SerializedName("bidder_name") val bidderName: String?,
    @SerializedName("amount") val amount: Double,
    @SerializedName("step") val step: Int,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("auction_status") val auctionStatus: String?,
    @SerializedName("auction_current_price") val auctionCurrentPrice: Double?,
    @SerializedName("auction_target_user_id") val auctionTargetUserId: String?,
    @SerializedName("auction_winner_id") val auctionWinnerId: String?
)
