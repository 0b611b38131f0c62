/*
 * Carries pricing terms from the server; numeric fields take fixed defaults when keys are absent,
 * and the nullable lists are read through non-null accessors.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class InvestorPricingResponse(
    @SerializedName("base_rate_usd") val baseRateUsd: Double = 1987.0,
    @SerializedName("min_investment_usd") val minInvestmentUsd: Double = 90.0,
    @SerializedName("multipliers") val multipliers: List<PricingMultiplierDto>? = null,
    @SerializedName("currencies") val currencies: List<String>? = null,
    @SerializedName("pnode_bonus_percent") val pnodeBonusPercent: Int = 5
) {
    /**
     * Recomputed on each access; a null list becomes empty, so callers can iterate without null
     * checks.
     */
    val safeMultipliers: List<PricingMultiplierDto> get() = multipliers ?: emptyList()
    val safeCurrencies: List<String> get() = currencies ?: emptyList()
}
