/*
 * Holds the state of one private VM's details screen and turns screen intents into repository
 * calls. handle sends each intent to the right place: loads fetch the VM by guest id, the show and
 * dismiss intents toggle the confirm dialogs, and confirmed rescue actions call the repository.
 * Load must come first, because it records the guest id that Refresh and both rescue actions read,
 * and until then those intents do nothing. Each result is written back into one immutable state
 * through copy. Rescue failures are sorted by exception type so the screen can show rate-limit or
 * outage details.
 */
package com.raldenor.feature.privatevm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.domain.server.repository.PrivateVmException
import com.raldenor.domain.server.repository.PrivateVmRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class PrivateVmDetailsViewModel @Inject constructor(
    private val repo: PrivateVmRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(PrivateVmDetailsState())
    val state: StateFlow<PrivateVmDetailsState> = _state.asStateFlow()

    /**
     * Set by load and read by Refresh and both rescue actions; it is null until the first Load.
     */
    private var currentGuestId: String? = null

    fun handle(intent: PrivateVmDetailsIntent) {
        when (intent) {
            is PrivateVmDetailsIntent.Load -> load(intent.guestId)
            // Refresh reloads the last id that was loaded, and before any Load it is ignored.
            PrivateVmDetailsIntent.Refresh -> currentGuestId?.let { load(it) }
            PrivateVmDetailsIntent.DismissError ->
                _state.update { it.copy(error = null) }

            // Rescue mode asks for confirmation in both directions.
            PrivateVmDetailsIntent.ShowEnableRescueConfirm ->
                _state.update { it.copy(showEnableRescueConfirm = true) }
            PrivateVmDetailsIntent.DismissEnableRescueConfirm ->
                _state.update { it.copy(showEnableRescueConfirm = false) }
            PrivateVmDetailsIntent.ConfirmEnableRescue -> enableRescue()

            PrivateVmDetailsIntent.ShowDisableRescueConfirm ->
                _state.update { it.copy(showDisableRescueConfirm = true) }
            PrivateVmDetailsIntent.DismissDisableRescueConfirm ->
                _state.update { it.copy(showDisableRescueConfirm = false) }
            PrivateVmDetailsIntent.ConfirmDisableRescue -> disableRescue()

            // Clears all three rescue error fields together so no retry time or outage flag is
            // left behind without its message.
            PrivateVmDetailsIntent.DismissRescueError ->
                _state.update {
                    it.copy(
                        rescueError = null,
                        rescueRateLimitRetryAfterSec = null,
                        rescueServiceUnavailable = false,
                    )
                }
        }
    }

    private fun load(guestId: String) {
        currentGuestId = guestId
        // The error is cleared but vm is kept, so the previous details stay visible while the
        // reload runs.
        _state.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            repo.getVMDetails(guestId)
                .onSuccess { vm ->
                    _state.update { it.copy(isLoading = false, vm = vm) }
                }
                .onFailure { e ->
                    _state.update {
                        // Falls back to a fixed message when the exception carries none.
                        it.copy(isLoading = false, error = e.message ?: "Failed to load VM")
                    }
                }
        }
    }

    private fun enableRescue() {
        // With no loaded guest id the confirmation is dropped before any state change.
        val guestId = currentGuestId ?: return
        // Closing the dialog and resetting every rescue error field in one update keeps an earlier
        // failure's retry time or outage flag from showing during the new attempt.
        _state.update {
            it.copy(
                showEnableRescueConfirm = false,
                rescueInProgress = true,
                rescueError = null,
                rescueRateLimitRetryAfterSec = null,
                rescueServiceUnavailable = false,
            )
        }
        viewModelScope.launch {
            // On success the returned VM replaces the shown one, so the new rescue state appears
            // without a separate reload.
            repo.enableRescue(guestId)
                .onSuccess { vm ->
                    _state.update { it.copy(rescueInProgress = false, vm = vm) }
                }
                .onFailure { e -> applyRescueFailure(e) }
        }
    }

    private fun disableRescue() {
        // Same flow as enableRescue; only the dialog flag and the repository call differ.
        val guestId = currentGuestId ?: return
        _state.update {
            it.copy(
                showDisableRescueConfirm = false,
                rescueInProgress = true,
                rescueError = null,
                rescueRateLimitRetryAfterSec = null,
                rescueServiceUnavailable = false,
            )
        }
        viewModelScope.launch {
            repo.disableRescue(guestId)
                .onSuccess { vm ->
                    _state.update { it.copy(rescueInProgress = false, vm = vm) }
                }
                .onFailure { e -> applyRescueFailure(e) }
        }
    }

    /**
     * Every branch clears rescueInProgress. Only RateLimited sets retryAfterSec and only
     * ServiceUnavailable sets serviceUnavailable; start and dismiss reset both.
     */
    private fun applyRescueFailure(e: Throwable) {
        _state.update {
            // For example, RateLimited with retryAfterSec 30 sets rescueError to its message and
            // the retry time to 30, while serviceUnavailable stays false from the reset at start.
            when (e) {
                is PrivateVmException.RateLimited -> it.copy(
                    rescueInProgress = false,
                    rescueError = e.message,
                    rescueRateLimitRetryAfterSec = e.retryAfterSec,
                )
                // Matched by equality rather than a type check, so ServiceUnavailable is a single
                // object.
                PrivateVmException.ServiceUnavailable -> it.copy(
                    rescueInProgress = false,
                    rescueError = e.message,
                    rescueServiceUnavailable = true,
                )
                is PrivateVmException.Conflict -> it.copy(
                    rescueInProgress = false,
                    rescueError = e.message ?: "Conflict",
                )
                else -> it.copy(
                    rescueInProgress = false,
                    rescueError = e.message ?: "Rescue action failed",
                )
            }
        }
    }
}
