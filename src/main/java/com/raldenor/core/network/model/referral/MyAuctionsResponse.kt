/*
 * Deserialized list of referral auctions plus a total count from the same response.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

data class MyAuctionsResponse(
    @SerializedName("auctions") val auctions: List<ReferralAuctionResponse>,
    @SerializedName("total") val total: Long
)
