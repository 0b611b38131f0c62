package com.raldenor.feature.customercabinet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.domain.marketplace.model.ServerInstance
import com.raldenor.domain.marketplace.repository.MarketplaceRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class CabinetViewModel(
    private val marketplaceRepository: MarketplaceRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(CabinetState())

    /**
     * One-shot effects go through a channel instead of the state, so each error is delivered once
     * rather than replayed; the buffer holds effects sent while nothing collects.
     */
    private val _effects = Channel<CabinetEffect>(Channel.BUFFERED)

    private fun selectServer(server: ServerInstance) {
        _state.update { it.copy(selectedServer = server) }
    }

    // Clears the selection together with the data loaded for the selected server.
    private fun deselectServer() {
        _state.update { it.copy(selectedServer = null, serverDetails = null, serverLogs = emptyList()) }
    }

    private fun startServer(serverId: String) {
        viewModelScope.launch {
            // Cleared again on both the success and the failure path.
            _state.update { it.copy(isActionLoading = true) }
            marketplaceRepository.startServer(serverId)
                .onSuccess { updated ->
                    _state.update {
                        // Replaces the server in both the list and the selection, so list and
                        // detail show the same updated instance; other entries stay as they were.
                        it.copy(
                            isActionLoading = false,
                            servers = it.servers.map { s -> if (s.id == serverId) updated else s },
                            selectedServer = if (it.selectedServer?.id == serverId) updated else it.selectedServer,
                        )
                    }
                }
                .onFailure { e ->
                    _state.update { it.copy(isActionLoading = false) }
                    // A failure with no message still passes one format argument, an empty string.
                    _effects.send(CabinetEffect.ShowError(R.string.cabinet_error_action_failed, listOf(e.message ?: "")))
                }
        }
    }

    private fun stopServer(serverId: String) {
        viewModelScope.launch {
            _state.update { it.copy(isActionLoading = true) }
            marketplaceRepository.stopServer(serverId)
                .onSuccess { updated ->
                    _state.update {
                        // Same replacement as after a start.
                        it.copy(
                            isActionLoading = false,
                            servers = it.servers.map { s -> if (s.id == serverId) updated else s },
                            selectedServer = if (it.selectedServer?.id == serverId) updated else it.selectedServer,
                        )
                    }
                }
                .onFailure { e ->
                    _state.update { it.copy(isActionLoading = false) }
                    _effects.send(CabinetEffect.ShowError(R.string.cabinet_error_action_failed, listOf(e.message ?: "")))
                }
        }
    }

}
