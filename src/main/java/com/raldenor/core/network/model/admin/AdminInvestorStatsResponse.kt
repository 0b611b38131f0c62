package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class AdminInvestorStatsResponse(
    @SerializedName("total_investors") val totalInvestors: Int,
    @SerializedName("active_positions") val activePositions: Int,
    @SerializedName("expired_positions") val expiredPositions: Int,
    @SerializedName("expiring_7d") val expiring7d: Int,
    @SerializedName("total_invested_usd") val totalInvestedUsd: Double,
    @SerializedName("total_earned_usd") val totalEarnedUsd: Double,
    @SerializedName("avg_share_pct") val avgSharePct: Double,
)
