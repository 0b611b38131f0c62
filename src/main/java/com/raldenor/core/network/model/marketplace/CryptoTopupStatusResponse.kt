/*
 * Gson model of a crypto top-up status reply that maps snake_case keys; the transaction hash,
 * error text and credit time may be null.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

data class CryptoTopupStatusResponse(
    @SerializedName("intent_id") val intentId: String,
    val status: String,
    val confirmations: Int,
    @SerializedName("tx_hash") val txHash: String?,
    @SerializedName("error_message") val errorMessage: String?,
    @SerializedName("credited_at") val creditedAt: String?
)
