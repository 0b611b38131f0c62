/*
 * Carries a conversion quote read by Gson from snake_case JSON, with every amount, rate and
 * percentage kept as a string rather than a number.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

/**
 * Besides the target amount, the quote holds a gross target amount, a fee with its asset, and USD
 * rates for both currencies; numeric fields default to "0".
 */
data class ConvertPreviewResponse(
    @SerializedName("from_currency") val fromCurrency: String = "",
    @SerializedName("to_currency") val toCurrency: String = "",
    @SerializedName("from_amount") val fromAmount: String = "0",
    @SerializedName("to_amount") val toAmount: String = "0",
    @SerializedName("gross_to_amount") val grossToAmount: String = "0",
    @SerializedName("fee_amount") val feeAmount: String = "0",
    @SerializedName("fee_asset") val feeAsset: String = "",
    val rate: String = "0",
    @SerializedName("spread_pct") val spreadPct: String = "0",
    @SerializedName("from_rate_usd") val fromRateUsd: String = "0",
    @SerializedName("to_rate_usd") val toRateUsd: String = "0",
)
