/*
 * Gson builds the investor dashboard from JSON: five USD income totals read through
 * StringOrDoubleAdapter, and optional source, balance and position lists that the safe getters
 * turn from null into empty lists.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

data class InvestorDashboardResponse(
    @JsonAdapter(StringOrDoubleAdapter::class) @SerializedName("total_gross_income_usd") val totalGrossIncomeUsd: Double = 0.0,
    @JsonAdapter(StringOrDoubleAdapter::class) @SerializedName("total_net_income_usd") val totalNetIncomeUsd: Double = 0.0,
    @JsonAdapter(StringOrDoubleAdapter::class) @SerializedName("income_today_usd") val incomeTodayUsd: Double = 0.0,
    @JsonAdapter(StringOrDoubleAdapter::class) @SerializedName("income_7d_usd") val income7dUsd: Double = 0.0,
    @JsonAdapter(StringOrDoubleAdapter::class) @SerializedName("income_30d_usd") val income30dUsd: Double = 0.0,
    @SerializedName("sources") val sources: List<InvestorSourceDto>? = null,
    @SerializedName("balances") val balances: List<InvestorBalanceDto>? = null,
    @SerializedName("positions") val positions: List<InvestorPositionDto>? = null,
) {
    /** Always returns a non-null list — safe against JSON missing or null this field. */
    val safePositions: List<InvestorPositionDto> get() = positions ?: emptyList()
    /**
     * Same null-to-empty rule as safePositions.
     */
    val safeSources: List<InvestorSourceDto> get() = sources ?: emptyList()
    /**
     * Keeps a balance only if amount is at least 0.001 or usdValue at least 0.01, so amount 0.0005
     * worth 0.005 USD is dropped and amount 0.002 stays; null gives an empty list.
     */
    val safeBalances: List<InvestorBalanceDto> get() = balances?.filter { it.amount >= 0.001 || it.usdValue >= 0.01 } ?: emptyList()
}
