package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

// Body fields use snake_case on the wire.
data class CreateAuctionRequest(
    @SerializedName("target_user_id") val targetUserId: String,
    @SerializedName("start_price") val startPrice: Double,
)
