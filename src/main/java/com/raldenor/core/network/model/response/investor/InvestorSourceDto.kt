/*
 * Describes one revenue source with its total and recent trend; only the name is nullable.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class InvestorSourceDto(
    @SerializedName("source_id") val sourceId: Int = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("total_revenue_usd") val totalRevenueUsd: Double = 0.0,
    @SerializedName("recent_trend_percent") val recentTrendPercent: Double = 0.0
) {
    /**
     * Substitutes "Unknown" for a missing name, so display code needs no null check.
     */
    val safeName: String get() = name ?: "Unknown"
}
