/*
 * Groups an advertiser's overview period, trend points and per-campaign metrics with the instant
 * they were last updated.
 */
package com.raldenor.domain.marketplace.model

import java.time.Instant

data class AdvertiserAnalytics(
    val overview: AdvertiserOverviewPeriod,
    val trend: List<AdvertiserTrendPoint>,
    val campaigns: List<AdvertiserCampaignMetrics>,
    val updatedAt: Instant
)
