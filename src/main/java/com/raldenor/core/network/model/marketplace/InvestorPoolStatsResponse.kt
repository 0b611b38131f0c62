package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

// --- Investors ---

data class InvestorPoolStatsResponse(
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("total_share_sold") val totalShareSold: Double,
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("total_share_available") val totalShareAvailable: Double,
    @SerializedName("investors_count") val investorsCount: Int,
    @SerializedName("min_investment_usd") val minInvestmentUsd: Int,
    @SerializedName("price_per_percent_usd") val pricePerPercentUsd: Int,
    @SerializedName("updated_at") val updatedAt: String
)
