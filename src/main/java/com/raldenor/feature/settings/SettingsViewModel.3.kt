package com.raldenor.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.network.ConnectionStatusProvider
import com.raldenor.domain.server.model.ServerStatus
import com.raldenor.domain.server.repository.NodeConfigRepository
import com.raldenor.domain.server.repository.ServerRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

class SettingsViewModel(
    private val nodeConfigRepository: NodeConfigRepository,
    private val serverRepository: ServerRepository,
    private val connectionStatusProvider: ConnectionStatusProvider
) : ViewModel() {

    private val _state = MutableStateFlow(SettingsState())
    private var nodeConfigJob: Job? = null
    private var serverStatusJob: Job? = null

    private fun observeNodeConfig() {
        // Cancelling the previous job first keeps a repeated call from leaving two collectors
        // writing the same state.
        nodeConfigJob?.cancel()
        nodeConfigJob = nodeConfigRepository.observeConfig()
            .onEach { config ->
                _state.update {
                    // A null config clears nodeId and falls back to port 8443, so the screen never
                    // keeps values from a removed config.
                    it.copy(
                        nodeId = config?.nodeId,
                        serverPort = config?.serverPort ?: 8443
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    private fun observeServerStatus() {
        serverStatusJob?.cancel()
        serverStatusJob = serverRepository.observeStatus()
            .onEach { status ->
                val isRunning = status is ServerStatus.Running
                // The running flag is published before the address lookup, so the UI reflects the
                // status even while the lookup is pending.
                _state.update {
                    it.copy(isServerRunning = isRunning)
                }
                // The local address is only looked up while the server is running
                if (isRunning) {
                    // This runs inside onEach, so the next status waits until the lookup returns.
                    val ip = serverRepository.getLocalIpAddress()
                    _state.update { it.copy(serverAddress = ip) }
                }
            }
            .launchIn(viewModelScope)
    }

    private fun observeWsConnection() {
        connectionStatusProvider.isConnected()
            .onEach { connected ->
                _state.update { it.copy(isWsConnected = connected) }
            }
            .launchIn(viewModelScope)
    }
}
