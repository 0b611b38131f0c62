/*
 * Stores each emitted count of pending operations in the dashboard state and replaces the previous
 * count as it is.
 */
package com.raldenor.feature.dashboard

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class PendingCountCollector(
    private val viewModel: DashboardViewModel
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel._state.update { it.copy(pendingOperationsCount = value) }
    }
}
