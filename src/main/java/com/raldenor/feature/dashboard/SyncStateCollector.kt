/*
 * Reflects sync progress in the dashboard state: isSyncing is true only for Syncing, and progress
 * falls back to 0 for any other sync state.
 */
package com.raldenor.feature.dashboard

import com.raldenor.core.offline.sync.SyncState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class SyncStateCollector(
    private val viewModel: DashboardViewModel
) : FlowCollector<SyncState> {
    override suspend fun emit(value: SyncState) {
        viewModel._state.update {
            it.copy(
                isSyncing = value is SyncState.Syncing,
                syncProgress = (value as? SyncState.Syncing)?.progress ?: 0f
            )
        }
    }
}
