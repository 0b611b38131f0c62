/*
 * Writes eight earnings and streak fields from each emitted dashboard state into the view model's
 * savedStateHandle, one key per field.
 */
package com.raldenor.feature.dashboard

import kotlinx.coroutines.flow.FlowCollector

internal class SavedStateCollector(
    private val viewModel: DashboardViewModel
) : FlowCollector<DashboardState> {
    override suspend fun emit(value: DashboardState) {
        // Keys reuse the field names, so code that restores them must use the same strings; every
        // emission rewrites all eight keys.
        viewModel.savedStateHandle["topPercent"] = value.topPercent
        viewModel.savedStateHandle["totalEarned"] = value.totalEarned
        viewModel.savedStateHandle["userDailyEarnings"] = value.userDailyEarnings
        viewModel.savedStateHandle["weekEarned"] = value.weekEarned
        viewModel.savedStateHandle["hourlyEarningRate"] = value.hourlyEarningRate
        viewModel.savedStateHandle["currentStreak"] = value.currentStreak
        viewModel.savedStateHandle["vsNetworkPercent"] = value.vsNetworkPercent
        viewModel.savedStateHandle["networkRealtimeEarnings"] = value.networkRealtimeEarnings
    }
}
