/*
 * Loads a guest's UFW change history from PrivateVmRepository and exposes it as a StateFlow of
 * UfwHistoryState. handle routes each intent, and both Load and Refresh go through load. load
 * records the guest id so that Refresh can repeat the request. Results are written with update, so
 * a failed request keeps the items already shown.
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
class UfwHistoryViewModel @Inject constructor(
    private val repo: PrivateVmRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(UfwHistoryState())
    val state: StateFlow<UfwHistoryState> = _state.asStateFlow()

    private var currentGuestId: String? = null

    fun handle(intent: UfwHistoryIntent) {
        when (intent) {
            is UfwHistoryIntent.Load -> load(intent.guestId, intent.limit)
            // Reloads the last loaded guest, if any.
            is UfwHistoryIntent.Refresh -> currentGuestId?.let { load(it, DEFAULT_LIMIT) }
            UfwHistoryIntent.DismissError ->
                _state.update { it.copy(error = null) }
        }
    }

    private fun load(guestId: String, limit: Int) {
        currentGuestId = guestId
        // Clears any old error first; the old items stay visible while the new request runs.
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            repo.ufwHistory(guestId, limit)
                .onSuccess { items ->
                    _state.update { it.copy(isLoading = false, items = items) }
                }
                .onFailure { e ->
                    _state.update {
                        it.copy(isLoading = false, error = e.message ?: "Failed to load history")
                    }
                }
        }
    }

    /**
     * Refresh always uses this limit, so a custom limit given to Load is not kept on refresh.
     */
    companion object { private const val DEFAULT_LIMIT = 10 }
}
