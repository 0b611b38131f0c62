/*
 * Loads one admin node by the id read from the saved navigation arguments, and lets the screen
 * refresh it or disconnect it. Screen state lives in a single StateFlow that is changed only
 * through copy-based updates. One-shot messages and navigation go through a buffered channel
 * exposed as a flow. Init either starts the first load or, when the id is missing, marks the state
 * as failed and emits an error. Every intent launches its work in viewModelScope, so it is
 * cancelled when the view model is cleared.
 */
package com.raldenor.feature.admin.screens

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.model.AdminNode
import com.raldenor.domain.server.repository.AdminRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for node details screen.
 */
@HiltViewModel
class NodeDetailsViewModel @Inject constructor(
    private val adminRepository: AdminRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * A missing "nodeId" argument becomes an empty string, and each entry point checks for it
     * before calling the repository.
     */
    private val nodeId: String = savedStateHandle.get<String>("nodeId") ?: ""

    private val _state = MutableStateFlow(NodeDetailsState())
    val state: StateFlow<NodeDetailsState> = _state.asStateFlow()

    /**
     * Buffered, so sends from launched coroutines don't wait for a collector; receiveAsFlow
     * delivers each effect to only one collector.
     */
    private val _effect = Channel<NodeDetailsEffect>(Channel.BUFFERED)
    val effect: Flow<NodeDetailsEffect> = _effect.receiveAsFlow()

    init {
        if (nodeId.isEmpty()) {
            // Loading ends here because no request will be made, and the error appears both in
            // state and as a one-off effect.
            _state.update { it.copy(isLoading = false, error = "Invalid node ID") }
            viewModelScope.launch {
                _effect.send(NodeDetailsEffect.ShowError("Invalid node ID"))
            }
        } else {
            loadNodeDetails()
        }
    }

    fun onIntent(intent: NodeDetailsIntent) {
        // Refresh and Disconnect do nothing when the id is empty, so the repository is never
        // called with it.
        when (intent) {
            is NodeDetailsIntent.Refresh -> if (nodeId.isNotEmpty()) loadNodeDetails()
            is NodeDetailsIntent.Disconnect -> if (nodeId.isNotEmpty()) disconnectNode()
            is NodeDetailsIntent.GoBack -> {
                viewModelScope.launch {
                    _effect.send(NodeDetailsEffect.NavigateBack)
                }
            }
        }
    }

    private fun loadNodeDetails() {
        viewModelScope.launch {
            // Clears any earlier error so a refresh after a failure starts clean; a node loaded
            // before stays in state until it is replaced.
            _state.update { it.copy(isLoading = true, error = null) }

            when (val result = adminRepository.getNodeById(nodeId)) {
                is Result.Success -> {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            node = result.data
                        )
                    }
                }
                is Result.Error -> {
                    // On error the node from any earlier load is kept, and a fixed message is used
                    // when the exception has no message.
                    _state.update {
                        it.copy(
                            isLoading = false,
                            error = result.error.message ?: "Failed to load node"
                        )
                    }
                    _effect.send(NodeDetailsEffect.ShowError(result.error.message ?: "Failed to load node"))
                }
                is Result.Loading -> {
                    // Already handled by isLoading flag
                }
            }
        }
    }

    private fun disconnectNode() {
        viewModelScope.launch {
            // Tracked apart from isLoading, so a disconnect doesn't mark the details themselves as
            // loading.
            _state.update { it.copy(isActionLoading = true) }

            when (val result = adminRepository.disconnectNode(nodeId)) {
                is Result.Success -> {
                    _state.update {
                        it.copy(
                            isActionLoading = false,
                            node = it.node?.copy(status = "offline")
                        )
                    }
                    _effect.send(NodeDetailsEffect.ShowSuccess("Node disconnected successfully"))
                }
                is Result.Error -> {
                    // On failure only the action flag is reset, and the node keeps its previous
                    // status.
                    _state.update { it.copy(isActionLoading = false) }
                    _effect.send(NodeDetailsEffect.ShowError("Failed to disconnect node: ${result.error.message}"))
                }
                is Result.Loading -> {
                    // Already handled by isDisconnecting flag
                }
            }
        }
    }
}
