/*
 * Gson request body that converts an amount from one currency to another.
 */
package com.raldenor.core.network.model.request.investor

import com.google.gson.annotations.SerializedName

/**
 * The idempotency key defaults to null, so Gson leaves it out unless a caller supplies one.
 */
data class ConvertRequest(
    @SerializedName("from_currency") val fromCurrency: String,
    @SerializedName("to_currency") val toCurrency: String,
    @SerializedName("amount") val amount: Double,
    @SerializedName("idempotency_key") val idempotencyKey: String? = null
)
