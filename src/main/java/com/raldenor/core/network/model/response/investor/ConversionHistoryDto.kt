/*
 * Holds one past currency conversion as Gson reads it from snake_case JSON: the source and target
 * currencies and amounts, the rate used, the spread percentage and the creation time.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class ConversionHistoryDto(
    val id: String = "",
    @SerializedName("from_currency") val fromCurrency: String = "",
    @SerializedName("to_currency") val toCurrency: String = "",
    @SerializedName("from_amount") val fromAmount: Double = 0.0,
    @SerializedName("to_amount") val toAmount: Double = 0.0,
    val rate: Double = 0.0,
    @SerializedName("spread_pct") val spreadPct: Double = 0.0,
    @SerializedName("created_at") val createdAt: String = ""
)
