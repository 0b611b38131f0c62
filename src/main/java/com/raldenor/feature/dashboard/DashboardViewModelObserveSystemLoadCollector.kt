package com.raldenor.feature.dashboard

import com.raldenor.domain.device.model.SystemLoad
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class DashboardViewModelObserveSystemLoadCollector(
    private val model: DashboardViewModel,
) : FlowCollector<SystemLoad> {
    // Stores each emitted load in the dashboard state, leaving the other fields unchanged.
    override suspend fun emit(value: SystemLoad) {
        // update retries this lambda after a concurrent write, so another collector's field change
        // is never lost.
        model._state.update { it.copy(systemLoad = value) }
    }
}
