package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * GET /api/v1/provider/mining-stats
 * Groups by node/type/daily trend.
 */
data class ProviderMiningStatsResponse(
    val nodes: List<ProviderNodeEarning>,
    @SerializedName("by_type") val byType: List<ProviderTypeEarning>,
    @SerializedName("daily_trend") val dailyTrend: List<ProviderDailyEarning>,
)
