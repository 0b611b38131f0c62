/*
 * Server pricing hint for one position: recommended price, reasonable band, recent sold average,
 * remaining years and comparable-sales count.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

/**
 * Absent keys keep these defaults, so a zero price cannot be told apart from an unreported one.
 */
data class MarketPriceHintResponse(
    @SerializedName("position_id") val positionId: String? = null,
    @SerializedName("recommended_price") val recommendedPrice: Double = 0.0,
    @SerializedName("min_reasonable") val minReasonable: Double = 0.0,
    @SerializedName("max_reasonable") val maxReasonable: Double = 0.0,
    @SerializedName("avg_recent_sold") val avgRecentSold: Double = 0.0,
    @SerializedName("remaining_years") val remainingYears: Int = 0,
    @SerializedName("comparable_sales") val comparableSales: Int = 0
)
