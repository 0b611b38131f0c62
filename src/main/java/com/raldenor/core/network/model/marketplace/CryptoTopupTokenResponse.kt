/*
 * Gson model of a top-up token entry that maps snake_case keys; its USD price is an optional
 * string, not a number.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

data class CryptoTopupTokenResponse(
    val symbol: String,
    @SerializedName("contract") val contract: String,
    @SerializedName("decimals") val decimals: Int,
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("price_usd") val priceUsd: String? = null
)
