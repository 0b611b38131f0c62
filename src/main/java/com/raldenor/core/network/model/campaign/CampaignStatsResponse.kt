package com.raldenor.core.network.model.campaign

import com.google.gson.annotations.SerializedName

// ──── Campaign Stats ────

data class CampaignStatsResponse(
    @SerializedName("campaign_id")       val campaignId: String,
    @SerializedName("total_impressions") val totalImpressions: Int,
    @SerializedName("total_clicks")      val totalClicks: Int,
    @SerializedName("total_spent")       val totalSpent: Long,
    @SerializedName("total_cost")        val totalCost: Long,
    @SerializedName("active_nodes")      val activeNodes: Int,
    @SerializedName("ctr")               val ctr: Double,
)
