/*
 * Gson request body that adds a share percentage to a position, with a payment currency and an
 * idempotency key.
 */
package com.raldenor.core.network.model.request.investor

import com.google.gson.annotations.SerializedName

data class UpgradePositionRequest(
    @SerializedName("position_id") val positionId: String,
    @SerializedName("additional_share_percent") val additionalSharePercent: Double,
    @SerializedName("payment_currency") val paymentCurrency: String,
    @SerializedName("idempotency_key") val idempotencyKey: String,
)
