/*
 * Gson model of advertiser analytics: an overview period, trend points, per-campaign metrics and
 * the raw updated_at string.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

data class AdvertiserAnalyticsResponse(
    val overview: AdvertiserOverviewPeriodResponse,
    val trend: List<AdvertiserTrendPointResponse>,
    val campaigns: List<AdvertiserCampaignMetricResponse>,
    @SerializedName("updated_at")
    val updatedAt: String,
)
