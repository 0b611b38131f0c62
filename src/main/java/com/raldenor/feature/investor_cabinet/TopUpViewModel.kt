/*
 * Runs a multi-step top-up flow whose whole state lives in one immutable snapshot that the UI
 * observes. On creation it fetches the top-up config, fills the token list and wallet address, and
 * preselects the first token. The user picks a token, moves to the address step, then to the claim
 * step to enter a transaction hash, and confirms. Confirming sends the hash and the token's
 * currency to the repository. On success the flow moves to the done step with the credited amount,
 * and on failure it puts a message in the error field instead.
 */
package com.raldenor.feature.investor_cabinet

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.repository.InvestorCabinetRepository
import com.raldenor.core.network.model.response.investor.TopupTokenConfig
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class TopUpViewModel
    @Inject
    constructor(
        private val repository: InvestorCabinetRepository,
    ) : ViewModel() {
        private val _state = MutableStateFlow(TopUpState())
        val state: StateFlow<TopUpState> = _state.asStateFlow()

        init {
            loadConfig()
        }

        private fun loadConfig() {
            viewModelScope.launch {
                // The error is cleared first so that a retry does not keep showing the previous
                // failure while it loads.
                _state.update { it.copy(isLoading = true, error = null) }
                val result = repository.getTopupConfig()
                if (result.isSuccess) {
                    val cfg = result.getOrNull()
                    // A success that carries a null config is treated as a failure with the fixed
                    // message.
                    if (cfg == null) {
                        _state.update { it.copy(isLoading = false, error = "Failed to load config") }
                        return@launch
                    }
                    _state.update {
                        it.copy(
                            isLoading = false,
                            tokens = cfg.tokens,
                            hotWalletAddress = cfg.hotWalletAddress,
                            selectedToken = cfg.tokens.firstOrNull(),
                        )
                    }
                } else {
                    _state.update { state ->
                        val e = result.exceptionOrNull()
                        state.copy(isLoading = false, error = e?.message ?: "Failed to load config")
                    }
                }
            }
        }

        fun selectToken(token: TopupTokenConfig) {
            _state.update { it.copy(selectedToken = token) }
        }

        fun proceedToAddress() {
            if (_state.value.selectedToken == null) return
            _state.update { it.copy(step = TopUpStep.ADDRESS, error = null) }
        }

        fun proceedToClaim() {
            // Entering the claim step always resets the hash typed earlier to empty.
            _state.update { it.copy(step = TopUpStep.CLAIM, txHashText = "", error = null) }
        }

        fun setTxHash(text: String) {
            _state.update { it.copy(txHashText = text.trim()) }
        }

        fun confirmClaim() {
            val s = _state.value
            // While a claim is in flight, a second tap returns here and sends no duplicate
            // request.
            if (s.isClaiming) return
            val token = s.selectedToken ?: return
            if (!s.isTxHashValid) return
            _state.update { it.copy(isClaiming = true, error = null) }
            viewModelScope.launch {
                // This sends the snapshot s taken before launching, so hash edits made after
                // confirming do not change the request.
                val result = repository.claimTopup(s.txHashText, token.currency)
                if (result.isSuccess) {
                    val resp = result.getOrNull()
                    if (resp == null) {
                        _state.update { it.copy(isClaiming = false, error = "Claim failed") }
                        return@launch
                    }
                    _state.update {
                        it.copy(
                            isClaiming = false,
                            step = TopUpStep.DONE,
                            creditedAmount = resp.creditedAmount,
                            creditedCurrency = resp.currency,
                        )
                    }
                } else {
                    _state.update { state ->
                        val e = result.exceptionOrNull()
                        state.copy(isClaiming = false, error = e?.message ?: "Claim failed")
                    }
                }
            }
        }

        fun clearError() = _state.update { it.copy(error = null) }

        fun retryConfig() = loadConfig()
    }
