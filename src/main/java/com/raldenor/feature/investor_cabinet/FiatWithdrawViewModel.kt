/*
 * Keeps a fiat withdrawal form's state in one StateFlow and recalculates the derived amounts after
 * each input change. Each setter writes its field first and then calls recomputeAmounts, which
 * reads that updated state, converts the typed amount at the rate, takes the fee and sets
 * canSubmit. submitWithdrawal acts only on the canSubmit from that last recomputation.
 */
package com.raldenor.feature.investor_cabinet

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// ─── ViewModel ───────────────────────────────────────

@HiltViewModel
class FiatWithdrawViewModel @Inject constructor() : ViewModel() {

    companion object {
        /**
         * Applied to the USD value, so 50 USD gives a fee of 1 USD.
         */
        private const val WITHDRAWAL_FEE_RATE = 0.02 // 2%
        /**
         * Compared against the net after the fee, so the gross must reach about 10.21 USD, since
         * 10 / 0.98 ≈ 10.204.
         */
        private const val MIN_WITHDRAWAL_USD = 10.0
    }

    private val _state = MutableStateFlow(FiatWithdrawState())
    val state: StateFlow<FiatWithdrawState> = _state.asStateFlow()

    init {
        loadInitialData()
    }

    private fun loadInitialData() {
        viewModelScope.launch {
            _state.update {
                it.copy(
                    isLoading = false,
                    pnodeBalance = 0.0,
                    pnodeUsdRate = 0.0
                )
            }
        }
    }

    fun selectBankAccount(accountId: String) {
        _state.update { it.copy(selectedBankAccountId = accountId) }
        recomputeAmounts()
    }

    fun setAmount(text: String) {
        _state.update { it.copy(amountPnodeText = text) }
        recomputeAmounts()
    }

    fun setMaxAmount() {
        val balance = _state.value.pnodeBalance
        // Locale.US keeps the '.' decimal separator that toDoubleOrNull expects
        _state.update {
            // Rounding DOWN keeps the text at or below the balance, e.g. 1.23456 becomes "1.2345",
            // so the balance check in recomputeAmounts still passes.
            it.copy(
                amountPnodeText = "%.4f".format(
                    Locale.US,
                    BigDecimal.valueOf(balance).setScale(4, RoundingMode.DOWN)
                )
            )
        }
        recomputeAmounts()
    }

    private fun recomputeAmounts() {
        val s = _state.value
        // Empty or unparsable text counts as 0, which makes canSubmit false.
        val pnodeAmount = s.amountPnodeText.toDoubleOrNull() ?: 0.0
        val amountUSD = pnodeAmount * s.pnodeUsdRate
        val fee = amountUSD * WITHDRAWAL_FEE_RATE
        val net = amountUSD - fee

        // Example: 100 at rate 0.5 gives 50 USD, fee 1 and net 49, so this is true if the balance
        // is at least 100 and an account is selected.
        val canSubmit = pnodeAmount > 0 &&
                pnodeAmount <= s.pnodeBalance &&
                s.selectedBankAccountId != null &&
                net >= MIN_WITHDRAWAL_USD

        _state.update {
            it.copy(
                amountUSD = amountUSD,
                feeUSD = fee,
                netAmountUSD = net,
                canSubmit = canSubmit
            )
        }
    }

    fun submitWithdrawal() {
        if (!_state.value.canSubmit) return
        viewModelScope.launch {
            // Both the success and the error branch set isSubmitting back to false.
            _state.update { it.copy(isSubmitting = true) }
            try {
                _state.update {
                    it.copy(
                        isSubmitting = false,
                        userMessage = "Withdrawal request submitted. Processing: 2-5 business days."
                    )
                }
            } catch (e: Exception) {
                _state.update {
                    it.copy(isSubmitting = false, userMessage = "Error: ${e.message}")
                }
            }
        }
    }

    fun clearMessage() {
        _state.update { it.copy(userMessage = null) }
    }
}
