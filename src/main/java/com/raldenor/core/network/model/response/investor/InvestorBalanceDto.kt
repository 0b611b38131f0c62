/*
 * Gson reads one investor balance: currency, amount and its USD value.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class InvestorBalanceDto(
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("amount") val amount: Double = 0.0,
    @SerializedName("usd_value") val usdValue: Double = 0.0,
) {
    /**
     * Empty string when currency is null.
     */
    val safeCurrency: String get() = currency ?: ""
}
