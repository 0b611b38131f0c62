/*
 * Gson maps one deferred bid record from snake_case JSON keys onto these properties; executedAt is
 * the only nullable field.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

/**
 * Timestamps and status stay raw strings, with no parsing here.
 */
data class DeferredBidResponse(
    @SerializedName("id") val id: String,
    @SerializedName("auction_id") val auctionId: String,
    @SerializedName("bidder_id") val bidderId: String,
    @SerializedName("amount") val amount: Double,
    @SerializedName("priority") val priority: Int,
    @SerializedName("status") val status: String,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("executed_at") val executedAt: String?,
)
