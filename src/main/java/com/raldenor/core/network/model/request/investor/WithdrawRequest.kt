/*
 * Gson request body combining currency, Double amount, destination address and an idempotency key;
 * every field is non-null.
 */
package com.raldenor.core.network.model.request.investor

import com.google.gson.annotations.SerializedName

data class WithdrawRequest(
    @SerializedName("currency") val currency: String,
    @SerializedName("amount") val amount: Double,
    @SerializedName("address") val address: String,
    @SerializedName("idempotency_key") val idempotencyKey: String,
)
