/*
 * Turns intents into updates of a single StateFlow of PrivateVmListState that the UI collects.
 * Load and Refresh both fetch through listMyVMs and fold the Result into that state, while
 * DismissError only clears the message. OpenDetails is accepted but changes nothing here.
 */
package com.raldenor.feature.privatevm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.domain.server.repository.PrivateVmRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class PrivateVmListViewModel @Inject constructor(
    private val repo: PrivateVmRepository
) : ViewModel() {

    private val _state = MutableStateFlow(PrivateVmListState())
    val state: StateFlow<PrivateVmListState> = _state.asStateFlow()

    /**
     * Starts a fetch as soon as the ViewModel is created, so the first state the UI sees is
     * already loading.
     */
    init { handle(PrivateVmListIntent.Load) }

    fun handle(intent: PrivateVmListIntent) {
        when (intent) {
            PrivateVmListIntent.Load, PrivateVmListIntent.Refresh -> load()
            PrivateVmListIntent.DismissError -> _state.update { it.copy(error = null) }
            is PrivateVmListIntent.OpenDetails -> Unit
        }
    }

    private fun load() {
        // Clears any old error before the request, but keeps the current vms, so a refresh leaves
        // the list visible until success replaces it.
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            repo.listMyVMs()
                .onSuccess { vms -> _state.update { it.copy(isLoading = false, vms = vms) } }
                .onFailure { e -> _state.update { it.copy(isLoading = false, error = e.message ?: "Failed to load VMs") } }
        }
    }
}
