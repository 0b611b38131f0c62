package com.raldenor.feature.customercabinet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.domain.marketplace.repository.MarketplaceRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CabinetViewModel(
    private val marketplaceRepository: MarketplaceRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(CabinetState())

    /**
     * Effects are one-shot and buffered, so each is delivered once even if nothing is collecting
     * when it is sent.
     */
    private val _effects = Channel<CabinetEffect>(Channel.BUFFERED)

    private fun renewOrder(orderId: String) {
        viewModelScope.launch {
            _state.update { it.copy(renewingOrderId = orderId) }
            val result = marketplaceRepository.renewOrder(orderId)
            // The in-progress marker is cleared before the result is checked, so it resets on both
            // success and failure.
            _state.update { it.copy(renewingOrderId = null) }
            result.onSuccess {
                loadData()
            }.onFailure { e ->
                val errorRes = when {
                    // The error is classified by searching the exception message, so any message
                    // containing "402" anywhere also counts as insufficient balance.
                    e.message?.contains("insufficient_balance") == true ||
                    e.message?.contains("402") == true ->
                        R.string.cabinet_error_insufficient_balance
                    else ->
                        R.string.cabinet_error_action_failed
                }
                // Only the generic error carries the raw message as an argument, or an empty
                // string when the message is null.
                _effects.send(CabinetEffect.ShowError(errorRes,
                    if (errorRes == R.string.cabinet_error_action_failed) listOf(e.message ?: "") else emptyList()))
            }
        }
    }

    private fun submitReview(orderId: String, rating: Int, comment: String, isAnonymous: Boolean) {
        viewModelScope.launch {
            _state.update { it.copy(submittingReviewForOrderId = orderId) }
            // A blank comment is sent as null.
            val result = marketplaceRepository.createReview(
                orderId = orderId,
                rating = rating,
                comment = comment.ifBlank { null },
                isAnonymous = isAnonymous,
            )
            _state.update { it.copy(submittingReviewForOrderId = null) }
            result.onSuccess {
                // The order is marked as reviewed locally before the reload, so the review option
                // disappears without waiting for fresh data.
                _state.update {
                    it.copy(
                        reviewedOrderIds = it.reviewedOrderIds + orderId,
                        showReviewDialog = false,
                        reviewTargetOrderId = null,
                    )
                }
                loadData()
            }.onFailure { e ->
                val errorRes = when {
                    // Any failure message containing "400" is shown as "already submitted", even
                    // when the cause is different.
                    e.message?.contains("review already exists") == true ||
                    e.message?.contains("400") == true ->
                        R.string.cabinet_review_already_submitted
                    else ->
                        R.string.cabinet_error_action_failed
                }
                _effects.send(CabinetEffect.ShowError(errorRes,
                    if (errorRes == R.string.cabinet_error_action_failed) listOf(e.message ?: "") else emptyList()))
            }
        }
    }

    private fun loadServerLogs(serverId: String) {
        viewModelScope.launch {
            _state.update { it.copy(isLoadingLogs = true) }
            val result = marketplaceRepository.getServerLogs(serverId)
            result.onSuccess { logs ->
                _state.update {
                    it.copy(
                        isLoadingLogs = false,
                        serverLogs = logs,
                    )
                }
            }
            // On failure, the previously loaded logs stay in place and only the loading flag is
            // reset.
            result.onFailure {
                _state.update {
                    it.copy(
                        isLoadingLogs = false,)
                }
            }
        }
    }

    private fun dismissError() {
        _state.update { it.copy(errorMessage = null) }
    }
}
