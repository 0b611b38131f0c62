/*
 * Top-up token settings, with the minimum amount kept as a string that defaults to "0".
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class TopupTokenConfig(
    @SerializedName("currency") val currency: String = "",
    @SerializedName("contract_address") val contractAddress: String = "",
    @SerializedName("min_amount") val minAmount: String = "0",
)
