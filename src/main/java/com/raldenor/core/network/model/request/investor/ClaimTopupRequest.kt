/*
 * Gson request body that claims a top-up by its transaction hash and currency.
 */
package com.raldenor.core.network.model.request.investor

import com.google.gson.annotations.SerializedName

data class ClaimTopupRequest(
    @SerializedName("tx_hash") val txHash: String,
    @SerializedName("currency") val currency: String
)
