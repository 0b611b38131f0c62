/*
 * Gson request body for opening a top-up intent, with method, USD amount as a string, wallet and
 * optional idempotency key.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

data class CryptoTopupIntentRequest(
    val method: String,
    @SerializedName("amount_usd") val amountUsd: String,
    @SerializedName("wallet_address") val walletAddress: String,
    @SerializedName("idempotency_key") val idempotencyKey: String? = null,
)
