/*
 * Holds the immutable screen state for provider mining statistics: per-node, per-type, daily-trend
 * and device-ranking lists, plus the best node, ranking period, loading flag and error fields.
 */
package com.raldenor.feature.networkprovider

import com.raldenor.core.network.api.DeviceRankingItem
import com.raldenor.core.network.api.ProviderDailyEarning
import com.raldenor.core.network.api.ProviderNodeEarning
import com.raldenor.core.network.api.ProviderTypeEarning

/**
 * The defaults describe a first load: empty lists, isLoading true, no error and a rankingPeriod of
 * "7d".
 */
data class ProviderMiningStatsState(
    val nodes: List<ProviderNodeEarning> = emptyList(),
    val byType: List<ProviderTypeEarning> = emptyList(),
    val dailyTrend: List<ProviderDailyEarning> = emptyList(),
    val deviceRanking: List<DeviceRankingItem> = emptyList(),
    val bestNodeId: String? = null,
    val rankingPeriod: String = "7d",
    val isLoading: Boolean = true,
    val error: String? = null
)
