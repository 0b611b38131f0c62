/*
 * Groups advertiser metrics for three windows: today, week and month.
 */
package com.raldenor.domain.marketplace.model

data class AdvertiserOverviewPeriod(
    val today: AdvertiserOverviewMetrics,
    val week: AdvertiserOverviewMetrics,
    val month: AdvertiserOverviewMetrics
)
