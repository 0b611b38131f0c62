/*
 * Maps one referral auction reply from snake_case JSON into typed fields, parsing the nested user,
 * highest-bid and lot stats objects into their own response types; timestamps stay raw strings for
 * callers to parse.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

/**
 * Not every parameter has a default, so Gson has no no-argument constructor to call; it then
 * bypasses Kotlin's null checks and defaults, and a missing key leaves even non-null fields such
 * as id null.
 */
data class ReferralAuctionResponse(
    @SerializedName("id") val id: String,
    @SerializedName("target_user_id") val targetUserId: String,
    @SerializedName("target_username") val targetUsername: String?,
    @SerializedName("seller_id") val sellerId: String?,
    @SerializedName("start_price") val startPrice: Double,
    @SerializedName("current_price") val currentPrice: Double,
    @SerializedName("status") val status: String,
    @SerializedName("current_step") val currentStep: Int,
    @SerializedName("step_ends_at") val stepEndsAt: String?,
    @SerializedName("winner_id") val winnerId: String?,
    @SerializedName("winner_username") val winnerUsername: String? = null,
    @SerializedName("bids_count") val bidsCount: Int,
    @SerializedName("ends_at") val endsAt: String?,
    @SerializedName("started_at") val startedAt: String?,
    @SerializedName("target_user") val targetUser: AuctionUserData?,
    @SerializedName("highest_bid") val highestBid: ReferralBidResponse?,
    @SerializedName("estimated_monthly_roi") val estimatedMonthlyRoi: Double? = null,
    @SerializedName("lot_referral") val lotReferral: LotReferralStatsResponse? = null
)
