/*
 * Holds a paged list of transfers filtered by asset and direction, filled from
 * WalletRepository.getTransferHistory. The starting asset comes from the saved "asset" argument,
 * and the first page loads as soon as the view model is built. Changing a filter or calling
 * refresh clears the list and cancels any running load. loadMore appends the next page, using the
 * current item count as the offset. Results, loading flags and errors all go into one StateFlow
 * that the UI observes.
 */
package com.raldenor.feature.customercabinet

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.repository.WalletRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class TransferHistoryViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val walletRepository: WalletRepository,
) : ViewModel() {

    // Unknown or missing asset argument falls back to "all"
    private val initialAsset = savedStateHandle.get<String>("asset")
        ?.takeIf { it in TRANSFER_HISTORY_SUPPORTED_ASSETS }
        ?: "all"

    private val _state = MutableStateFlow(
        TransferHistoryState(selectedAsset = initialAsset)
    )
    val state: StateFlow<TransferHistoryState> = _state.asStateFlow()

    private val pageSize = 20

    /**
     * Every load, including an append, stores its job here. A later reset therefore cancels a
     * pending append as well as a pending reset.
     */
    private var loadJob: Job? = null

    init {
        loadHistory(reset = true)
    }

    fun selectAsset(asset: String) {
        // Picking the value that is already selected does nothing, so no extra reload starts.
        if (_state.value.selectedAsset == asset) return
        _state.update { it.copy(selectedAsset = asset) }
        loadHistory(reset = true)
    }

    fun selectDirection(direction: String) {
        if (_state.value.selectedDirection == direction) return
        _state.update { it.copy(selectedDirection = direction) }
        loadHistory(reset = true)
    }

    fun loadMore() {
        // Blocks overlapping requests. No append runs while a reset or another append is in
        // progress, or after the server has reported has_more as false.
        if (_state.value.isLoadingMore || _state.value.isLoading || !_state.value.hasMore) return
        loadHistory(reset = false)
    }

    fun refresh() {
        loadHistory(reset = true)
    }

    private fun loadHistory(reset: Boolean) {
        val current = _state.value
        // The offset is taken before the state changes. For example, with 40 items loaded,
        // loadMore asks for offset 40 and limit 20.
        val offset = if (reset) 0 else current.items.size

        if (reset) {
            loadJob?.cancel()
            _state.update { it.copy(isLoading = true, isLoadingMore = false, error = null) }
        } else {
            _state.update { it.copy(isLoadingMore = true) }
        }

        // The asset and direction are read from state inside the coroutine, so they reflect the
        // selection that started this load.
        loadJob = viewModelScope.launch {
            walletRepository.getTransferHistory(
                asset = _state.value.selectedAsset,
                direction = _state.value.selectedDirection,
                limit = pageSize,
                offset = offset,
            ).onSuccess { response ->
                ensureActive()
                // The ensureActive call before this update throws if a reset cancelled this job.
                // That stops an old page from landing in the new filter's list.
                _state.update { s ->
                    s.copy(
                        items = if (reset) response.items else s.items + response.items,
                        isLoading = false,
                        isLoadingMore = false,
                        hasMore = response.has_more,
                        total = response.total,
                    )
                }
            }.onFailure { error ->
                ensureActive()
                // On failure the items already loaded are kept. Only the loading flags are
                // cleared, and the error message is stored, which may be null.
                _state.update { s ->
                    s.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        error = error.message,
                    )
                }
            }
        }
    }
}
