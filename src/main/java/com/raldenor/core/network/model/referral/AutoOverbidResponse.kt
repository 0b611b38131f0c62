/*
 * Holds an auto-overbid record read from JSON, where most fields are nullable; isActive and active
 * come from the separate keys is_active and active and are not reconciled here.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

data class AutoOverbidResponse(
    @SerializedName("id") val id: String?,
    @SerializedName("auction_id") val auctionId: String?,
    @SerializedName("bidder_id") val bidderId: String?,
    @SerializedName("max_amount") val maxAmount: Double?,
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("cancelled_at") val cancelledAt: String?,
    @SerializedName("active") val active: Boolean? = null
)
