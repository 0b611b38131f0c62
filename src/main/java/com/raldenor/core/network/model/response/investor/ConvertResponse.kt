/*
 * Gson maps a currency conversion result from snake_case JSON into this class: both currencies and
 * amounts, the applied rate and the spread percentage.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class ConvertResponse(
    val id: String,
    @SerializedName("from_currency") val fromCurrency: String,
    @SerializedName("to_currency") val toCurrency: String,
    @SerializedName("from_amount") val fromAmount: Double = 0.0,
    @SerializedName("to_amount") val toAmount: Double = 0.0,
    val rate: Double = 0.0,
    @SerializedName("spread_pct") val spreadPct: Double = 0.0,
)
