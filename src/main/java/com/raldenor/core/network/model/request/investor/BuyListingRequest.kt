/*
 * Gson request body for buying an existing listing. It names the payment currency and an
 * idempotency key.
 */
package com.raldenor.core.network.model.request.investor

import com.google.gson.annotations.SerializedName

data class BuyListingRequest(
    @SerializedName("payment_currency") val paymentCurrency: String,
    @SerializedName("idempotency_key") val idempotencyKey: String
)
