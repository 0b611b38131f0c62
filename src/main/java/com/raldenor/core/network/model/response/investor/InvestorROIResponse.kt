/*
 * Summarizes investor return figures parsed by Gson; every field is non-null with a default, so a
 * missing key reads as zero or "stable".
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class InvestorROIResponse(
    @SerializedName("total_earned_usd") val totalEarnedUsd: Double = 0.0,
    @SerializedName("total_invested_usd") val totalInvestedUsd: Double = 0.0,
    @SerializedName("roi_pct") val roiPct: Double = 0.0,
    @SerializedName("annualized_roi_pct") val annualizedRoiPct: Double = 0.0,
    @SerializedName("period_30d_usd") val period30dUsd: Double = 0.0,
    @SerializedName("period_90d_usd") val period90dUsd: Double = 0.0,
    @SerializedName("trend_direction") val trendDirection: String = "stable"
)
