/*
 * One revenue source, with its type, USD amount, percentage and trend percentage, each defaulting
 * to an empty string or zero.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class RevenueSourceDto(
    @SerializedName("type") val type: String = "",
    @SerializedName("amount_usd") val amountUsd: Double = 0.0,
    @SerializedName("percentage") val percentage: Double = 0.0,
    @SerializedName("trend_pct") val trendPct: Double = 0.0
)
