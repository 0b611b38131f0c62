/*
 * Holds everything the advertiser cabinet screen shows, as assembled by
 * AdvertiserAnalyticsHelper.buildData. Both balance fields default to zero when not supplied.
 */
package com.raldenor.feature.advertisercabinet

import java.math.BigDecimal

data class AdvertiserCabinetData(
    val advertiser: AdvertiserProfile,
    val overview: Map<AdvertiserPeriod, OverviewMetrics>,
    val chartData: TrendSeries,
    val formats: List<AdFormatInfo>,
    val audience: AudienceOverview,
    val billing: BillingOverview,
    val contracts: AdvertiserContracts,
    val availableBalanceUsd: BigDecimal = BigDecimal.ZERO,
    val pendingBalanceUsd: BigDecimal = BigDecimal.ZERO,
)
