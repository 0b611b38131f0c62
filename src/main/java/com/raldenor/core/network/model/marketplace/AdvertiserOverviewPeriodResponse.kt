/*
 * Groups three metric sets under the JSON keys today, week and month.
 */
package com.raldenor.core.network.model.marketplace

data class AdvertiserOverviewPeriodResponse(
    val today: AdvertiserOverviewMetricsResponse,
    val week: AdvertiserOverviewMetricsResponse,
    val month: AdvertiserOverviewMetricsResponse
)
