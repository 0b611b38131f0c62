package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * Token price response from server.
 * GET /api/v1/token/price
 */
data class TokenPriceDto(
    @SerializedName("unavailable") val unavailable: Boolean? = null,
    @SerializedName("price_usd") val priceUsd: String?,
    @SerializedName("price_bnb") val priceBnb: String?,
    @SerializedName("price_change_24h") val priceChange24h: Float?,
    @SerializedName("last_updated") val lastUpdated: String?,
    @SerializedName("contract_address") val contractAddress: String?
)
