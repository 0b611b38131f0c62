/*
 * Carries a bidder's profile from JSON, where only avatarUrl and country are typed as nullable.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.annotations.SerializedName

data class AuctionUserData(
    @SerializedName("id") val id: String,
    @SerializedName("nickname") val nickname: String,
    @SerializedName("avatar_url") val avatarUrl: String?,
    @SerializedName("country") val country: String?
)
