package com.raldenor.feature.customercabinet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.domain.marketplace.repository.MarketplaceRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CabinetViewModel(
    private val marketplaceRepository: MarketplaceRepository
) : ViewModel() {

    private val _state = MutableStateFlow(CabinetState())

    /**
     * Buffered so one-off effects wait in the queue until the UI collects them instead of being
     * lost; send suspends only once the buffer is full, and each effect reaches a single
     * collector.
     */
    private val _effects = Channel<CabinetEffect>(Channel.BUFFERED)

    private fun restartServer(serverId: String) {
        viewModelScope.launch {
            _state.update { it.copy(isActionInProgress = true) }
            marketplaceRepository.restartServer(serverId)
                .onSuccess { updated ->
                    // Swap the restarted server into the list and the current selection
                    _state.update { state ->
                        val servers = state.servers.map { if (it.id == serverId) updated else it }
                        // The selection is replaced only when it is the restarted server.
                        state.copy(
                            isActionInProgress = false,
                            servers = servers,
                            selectedServer = if (state.selectedServer?.id == serverId) updated else state.selectedServer
                        )
                    }
                }
                .onFailure { e ->
                    _state.update { it.copy(isActionInProgress = false) }
                    // A null message becomes an empty string, so the error always gets exactly one
                    // format argument.
                    _effects.send(CabinetEffect.ShowError(R.string.cabinet_error_action_failed, listOf(e.message ?: "")))
                }
        }
    }

    private fun cancelOrder(orderId: String) {
        viewModelScope.launch {
            _state.update { it.copy(isActionInProgress = true) }
            marketplaceRepository.cancelOrder(orderId)
                .onSuccess {
                    loadData()
                    _state.update { it.copy(isActionInProgress = false) }
                }
                .onFailure { e ->
                    _state.update { it.copy(isActionInProgress = false) }
                    _effects.send(CabinetEffect.ShowError(R.string.cabinet_error_action_failed, listOf(e.message ?: "")))
                }
        }
    }

    private fun upgradeOrder(orderId: String, newPlanId: String) {
        viewModelScope.launch {
            // Upgrade progress is tracked by order id, not by isActionInProgress, so the UI can
            // mark which order is being upgraded.
            _state.update { it.copy(upgradingOrderId = orderId) }
            marketplaceRepository.upgradeOrder(orderId, newPlanId)
                .onSuccess {
                    // On success the dialog is closed and its order cleared before the data reload
                    // starts.
                    _state.update {
                        it.copy(
                            isUpgradeDialogVisible = false,
                            orderToUpgrade = null,
                            upgradingOrderId = null
                        )
                    }
                    loadData()
                }
                .onFailure { e ->
                    _state.update { it.copy(upgradingOrderId = null) }
                    _effects.send(CabinetEffect.ShowError(R.string.cabinet_error_action_failed, listOf(e.message ?: "")))
                }
        }
    }

}
