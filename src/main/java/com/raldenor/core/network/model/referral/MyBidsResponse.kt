/*
 * Deserialized list of referral bids plus a total count from the same response.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

data class MyBidsResponse(
    @SerializedName("bids") val bids: List<ReferralBidResponse>,
    @SerializedName("total") val total: Long
)
