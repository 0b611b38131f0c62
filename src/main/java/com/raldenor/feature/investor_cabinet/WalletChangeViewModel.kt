/*
 * Loads the status of a pending wallet address change, validates a new address as the user types
 * it, submits or cancels a change request, and shows a countdown to the change's freeze-until
 * time. Every result is written into one MutableStateFlow that the UI reads through a read-only
 * StateFlow. loadStatus runs on construction. Loading a status or cancelling a change restarts the
 * countdown. requestChange does nothing until setNewAddress has marked the input valid.
 */
package com.raldenor.feature.investor_cabinet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.repository.InvestorCabinetRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// ════════════════════════════════════════════════════════════
// VIEWMODEL
// ════════════════════════════════════════════════════════════

@HiltViewModel
class WalletChangeViewModel @Inject constructor(
    private val repository: InvestorCabinetRepository,
) : ViewModel() {

    /**
     * All writes go through update with copy, so each one changes only its own fields and keeps
     * the fields set by other coroutines.
     */
    private val _state = MutableStateFlow(WalletChangeState())
    val state: StateFlow<WalletChangeState> = _state.asStateFlow()

    /**
     * Holds the single running countdown loop, so startFreezeCountdown can cancel it before
     * starting another.
     */
    private var countdownJob: Job? = null

    // BSC address regex: 0x + 40 hex chars
    private val bscAddressRegex = Regex("^0x[0-9a-fA-F]{40}$")

    init {
        // Loads the status once at construction. The method is public, so the UI can call it again
        // to refresh.
        loadStatus()
    }

    // ── Load Status ────────────────────────────────────────

    fun loadStatus() {
        viewModelScope.launch {
            // Clears any earlier error so a stale message does not show while the new load runs.
            _state.update { it.copy(isLoading = true, error = null) }

            try {
                val result = repository.getWalletStatus()
                result.onSuccess { status ->
                    _state.update {
                        it.copy(
                            isLoading = false,
                            pendingChange = status.change,
                            hasPendingChange = status.pending,
                        )
                    }
                    // Start countdown if frozen
                    startFreezeCountdown(status.change?.freezeUntil)
                }.onFailure { error ->
                    _state.update {
                        // No fallback text is used here, so an exception without a message leaves
                        // error null.
                        it.copy(isLoading = false, error = error.message)
                    }
                }
            } catch (e: CancellationException) {
                // Rethrowing lets the coroutine's cancellation, for example when the ViewModel is
                // cleared, go on instead of being reported as an error.
                throw e
            } catch (e: Exception) {
                _state.update {
                    it.copy(isLoading = false, error = e.message)
                }
            }
        }
    }

    // ── Address Input ──────────────────────────────────────

    fun setNewAddress(address: String) {
        // The raw text is stored as typed but checked after trimming, so " 0x" followed by 40 hex
        // digits and a trailing space counts as valid.
        _state.update {
            it.copy(
                newAddressInput = address,
                isAddressValid = bscAddressRegex.matches(address.trim())
            )
        }
    }

    // ── Request Change ─────────────────────────────────────

    fun requestChange(onSuccess: () -> Unit) {
        // The address is trimmed here the same way it was checked, so the submitted value matches
        // the validated one.
        val address = _state.value.newAddressInput.trim()
        // Returns early on invalid input or while a submission is already in flight, so repeated
        // taps do not send duplicate requests.
        if (!_state.value.isAddressValid || _state.value.isSubmitting) return

        viewModelScope.launch {
            _state.update { it.copy(isSubmitting = true, error = null) }

            try {
                val result = repository.requestWalletChange(address)
                result.onSuccess {
                    _state.update {
                        it.copy(
                            isSubmitting = false,
                            success = true
                        )
                    }
                    // The caller's callback runs only on success and only after the state shows
                    // success = true.
                    onSuccess()
                }.onFailure { error ->
                    _state.update {
                        it.copy(
                            isSubmitting = false,
                            error = error.message ?: "Request failed"
                        )
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update {
                    it.copy(isSubmitting = false, error = e.message)
                }
            }
        }
    }

    // ── Cancel Change ──────────────────────────────────────

    fun cancelChange() {
        // Ignores further taps while a cancel request is running.
        if (_state.value.isCancelling) return

        viewModelScope.launch {
            _state.update { it.copy(isCancelling = true, error = null) }

            try {
                val result = repository.cancelWalletChange()
                result.onSuccess {
                    _state.update {
                        it.copy(
                            isCancelling = false,
                            pendingChange = null,
                            hasPendingChange = false
                        )
                    }
                    // Nothing is pending any more, so any countdown stops and its text is cleared.
                    startFreezeCountdown(null)
                }.onFailure { error ->
                    _state.update {
                        it.copy(
                            isCancelling = false,
                            error = error.message ?: "Cancel failed"
                        )
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update {
                    it.copy(isCancelling = false, error = e.message)
                }
            }
        }
    }

    // ── Error ──────────────────────────────────────────────

    fun clearError() {
        _state.update { it.copy(error = null) }
    }

    // ── Internal: Countdown ────────────────────────────────

    private fun startFreezeCountdown(freezeUntil: String?) {
        // The old loop is cancelled first so that two loops never write the countdown text at the
        // same time.
        countdownJob?.cancel()

        if (freezeUntil.isNullOrBlank()) {
            // A null or blank time means there is no freeze, so the text is cleared and
            // freezeExpired is reset.
            _state.update { it.copy(freezeRemainingText = null, freezeExpired = false) }
            return
        }

        countdownJob = viewModelScope.launch {
            while (true) {
                // The remaining time is recomputed from the clock on each pass instead of being
                // decremented, so delays that run late do not add up to drift.
                val remaining = computeRemainingSeconds(freezeUntil)

                // A time that cannot be parsed also yields 0, so it is shown as expired at once.
                if (remaining <= 0) {
                    _state.update { it.copy(freezeExpired = true, freezeRemainingText = null) }
                    break
                }

                val text = formatCountdown(remaining)
                _state.update { it.copy(freezeRemainingText = text, freezeExpired = false) }
                delay(60 * 1000) // Update every minute
            }
        }
    }

    private fun computeRemainingSeconds(freezeUntil: String): Long {
        return try {
            // Instant.parse accepts an ISO-8601 UTC instant such as one ending in "T10:00:00Z".
            val target = Instant.parse(freezeUntil)
            val now = Instant.now()
            (target.epochSecond - now.epochSecond).coerceAtLeast(0)
        } catch (e: Exception) {
            // Retry with exactly one trailing 'Z'
            try {
                // trimEnd drops every trailing 'Z' before one is added back. A value ending
                // "T10:00:00" becomes "T10:00:00Z", and one ending "ZZ" collapses to a single Z.
                val target = Instant.parse(freezeUntil.trimEnd('Z') + "Z")
                val now = Instant.now()
                (target.epochSecond - now.epochSecond).coerceAtLeast(0)
            } catch (e2: Exception) {
                // Returning 0 makes the countdown loop treat the time as already expired.
                0L
            }
        }
    }

    private fun formatCountdown(totalSeconds: Long): String {
        // Leftover seconds are dropped, not rounded. For example, 3725 s gives 1 h and 2 m, shown
        // as "1h 2m"; 120 s gives "2m"; 59 s gives "<1m".
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60

        return when {
            hours > 0 -> "${hours}h ${minutes}m"
            minutes > 0 -> "${minutes}m"
            else -> "<1m"
        }
    }
}
