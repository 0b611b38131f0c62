/*
 * Gson reads a claimed top-up's credited amount, currency and transaction hash from snake_case
 * JSON keys.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class ClaimTopupResponse(
    @SerializedName("credited_amount")
    val creditedAmount: String = "",
    @SerializedName("currency")
    val currency: String = "",
    @SerializedName("tx_hash")
    val txHash: String = "",
)
