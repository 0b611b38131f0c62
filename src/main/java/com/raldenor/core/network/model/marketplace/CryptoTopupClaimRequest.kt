/*
 * Gson request body tying a top-up intent id to a transaction hash.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

data class CryptoTopupClaimRequest(
    @SerializedName("intent_id") val intentId: String,
    @SerializedName("tx_hash") val txHash: String,
)
