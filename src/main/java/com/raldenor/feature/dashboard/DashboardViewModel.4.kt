package com.raldenor.feature.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.util.Logger
import com.raldenor.core.connectivity.manager.ConnectionManager
import com.raldenor.core.offline.queue.OperationQueue
import com.raldenor.core.offline.sync.SyncManager
import com.raldenor.domain.device.repository.DeviceRepository
import com.raldenor.domain.p2p.repository.P2PRepository
import com.raldenor.domain.server.repository.ServerRepository
import com.raldenor.domain.task.model.TaskStatus
import com.raldenor.domain.task.repository.TaskRepository
import com.raldenor.feature.dashboard.wifi.WiFiModeManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DashboardViewModel(
    private val deviceRepository: DeviceRepository,
    internal val serverRepository: ServerRepository,
    private val taskRepository: TaskRepository,
    private val p2pRepository: P2PRepository,
    private val connectionManager: ConnectionManager,
    private val operationQueue: OperationQueue,
    private val syncManager: SyncManager,
    private val wifiModeManager: WiFiModeManager,
) : ViewModel() {

    /**
     * Internal so the collector classes can write state.
     */
    internal val _state = MutableStateFlow(DashboardState())
    val state: StateFlow<DashboardState> = _state.asStateFlow()

    private fun observeSystemLoad() {
        viewModelScope.launch {
            deviceRepository.observeSystemLoad().collect(SystemLoadCollector(this@DashboardViewModel))
        }
    }

    private fun observeServerStatus() {
        viewModelScope.launch {
            serverRepository.observeStatus().collect(ServerStatusCollector(this@DashboardViewModel))
        }
    }

    private fun observeActiveTask() {
        viewModelScope.launch {
            taskRepository.observeActiveTask().collect(ActiveTaskCollector(this@DashboardViewModel))
        }
    }

    private fun loadTaskHistory() {
        viewModelScope.launch {
            try {
                val history = taskRepository.getTaskHistory(limit = 10)
                // Counts come only from the last 10 entries: 10 entries with 7 completed give 7.
                // Credits are summed over all 10, whatever their status.
                val totalCompleted = history.count { it.status == TaskStatus.COMPLETED }
                val totalCredits = history.sumOf { it.costCredits }
                
                // update copies the state atomically, so the collectors writing other fields
                // concurrently do not lose their changes.
                _state.update { it.copy(
                    taskHistory = history,
                    taskHistoryCount = totalCompleted,
                    totalCreditsEarned = totalCredits
                )}
            } catch (e: Exception) {
                // Catching Exception also catches coroutine cancellation, so it is rethrown here;
                // otherwise clearing the ViewModel would be logged as a failure and the coroutine
                // would not stop.
                if (e is CancellationException) throw e
                Logger.e("Failed to load task history", e, TAG)
            }
        }
    }

    private fun observeP2PStatus() {
        viewModelScope.launch {
            p2pRepository.observeStatus().collect(P2PStatusCollector(this@DashboardViewModel))
        }
    }

    private fun observeWorkNetworkState() {
        viewModelScope.launch {
            wifiModeManager.workNetworkState.collect(WorkNetworkStateCollector(this@DashboardViewModel))
        }
    }

    private fun observeNetworkState() {
        viewModelScope.launch {
            connectionManager.networkState.collect(NetworkStateCollector(this@DashboardViewModel))
        }
    }

    private fun observePendingOperations() {
        viewModelScope.launch {
            operationQueue.pendingCount.collect(PendingCountCollector(this@DashboardViewModel))
        }

        // A separate launch is needed because collect suspends for as long as the flow is active,
        // so a second collect in the same coroutine would not start until the first one ended.
        viewModelScope.launch {
            syncManager.syncState.collect(SyncStateCollector(this@DashboardViewModel))
        }
    }

    companion object {
        private const val TAG = "DashboardViewModel"
    }
}
