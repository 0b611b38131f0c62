/*
 * Gson request body that lists a position for sale at a USD price.
 */
package com.raldenor.core.network.model.request.investor

import com.google.gson.annotations.SerializedName

/**
 * currency falls back to USDT-BSC. It sits before the required idempotency key, so callers who
 * omit currency must pass the key by name.
 */
data class CreateListingRequest(
    @SerializedName("position_id") val positionId: String,
    @SerializedName("price_usd") val priceUsd: Double,
    @SerializedName("currency") val currency: String = "USDT-BSC",
    @SerializedName("idempotency_key") val idempotencyKey: String
)
