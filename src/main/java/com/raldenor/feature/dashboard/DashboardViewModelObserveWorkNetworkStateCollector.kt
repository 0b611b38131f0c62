package com.raldenor.feature.dashboard

import com.raldenor.feature.dashboard.wifi.WorkNetworkState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class DashboardViewModelObserveWorkNetworkStateCollector(
    private val model: DashboardViewModel,
) : FlowCollector<WorkNetworkState> {
    // Stores each emitted work network state in the dashboard state, leaving the other fields unchanged.
    override suspend fun emit(value: WorkNetworkState) {
        // Under contention this lambda may run more than once, so it must stay free of side
        // effects.
        model._state.update { it.copy(workNetworkState = value) }
    }
}
