/*
 * Drives the investor withdrawal screen through a single WithdrawState flow. At creation it loads
 * four things in parallel: balances, wallet status, withdrawal history and config. Each change to
 * the currency or amount cancels any pending server preview and requests a new one; stale preview
 * results are thrown away. Confirmation is allowed only once a current preview exists. The
 * withdrawal request carries an idempotency key built from the currency, the normalized amount and
 * the lowercased address; when the outcome is unknown, the key is marked and balances and history
 * are reloaded.
 */
package com.raldenor.feature.investor_cabinet

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.idempotency.IntentFingerprint
import com.raldenor.core.data.idempotency.IntentIdempotencyKey
import com.raldenor.core.data.idempotency.MutationOutcome
import com.raldenor.core.data.repository.InvestorCabinetRepository
import com.raldenor.core.network.model.response.investor.WithdrawConfigDto
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * [Architecture] ViewModel для экрана вывода.
 * Загружает актуальные балансы инвестора и отправляет запрос в API.
 */
@HiltViewModel
class WithdrawViewModel @Inject constructor(
    private val repository: InvestorCabinetRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * Every write goes through update with copy, so coroutines running at the same time each
     * change only their own fields of the latest state.
     */
    private val _state = MutableStateFlow(WithdrawState())
    val state: StateFlow<WithdrawState> = _state.asStateFlow()
    /**
     * The key store is given the saved-state handle and the "investor_withdrawal" name;
     * confirmWithdraw asks it for a key per intent fingerprint.
     */
    private val withdrawalKey = IntentIdempotencyKey(savedStateHandle, "investor_withdrawal")
    /**
     * Holds the in-flight preview request so that a newer input or a currency change can cancel
     * it.
     */
    private var previewJob: Job? = null

    /**
     * Loading starts once, at creation; until it finishes, the screen shows WithdrawState
     * defaults.
     */
    init { loadBalances() }

    private fun loadBalances() {
        viewModelScope.launch {
            // Параллельная загрузка Dashboard, Wallet Status, History, Config
            val dashboardDeferred = async { repository.getDashboard() }
            val walletDeferred = async { repository.getWalletStatus() }
            val historyDeferred = async { repository.getWithdrawalHistory() }
            val configDeferred = async { repository.getWithdrawConfig() }

            // The awaits come only after all four requests are started, so the wait is about as
            // long as the slowest request rather than the sum of all four.
            val dashboardResult = dashboardDeferred.await()
            val walletResult = walletDeferred.await()
            val historyResult = historyDeferred.await()
            val configResult = configDeferred.await()

            // Each failed part falls back on its own: empty balances and history, null wallet
            // status, a default config.
            val dashboard = dashboardResult.getOrNull()
            val balances = dashboard?.safeBalances ?: emptyList()
            val walletStatus = walletResult.getOrNull()
            val history = historyResult.getOrNull() ?: emptyList()
            val config = configResult.getOrNull() ?: WithdrawConfigDto()

            // Основная ошибка — только если dashboard не загрузился. Ошибка кошелька
            // обрабатывается отдельно (errorMessage ниже, если wallet не загрузился).
            if (dashboardResult.isSuccess) {
                // A wallet failure does not block the screen; balances still fill in and only the
                // error text asks for a wallet. A history failure goes to its own field.
                val walletError = walletResult.isFailure
                _state.update {
                    it.copy(
                        balances = balances,
                        isLoading = false,
                        error = if (walletError) "Connect your BSC wallet first. Go to Settings → Profile → Wallet." else null,
                        hasPendingWalletChange = walletStatus?.pending == true,
                        walletFreezeUntil = walletStatus?.change?.freezeUntil,
                        pendingNewAddress = walletStatus?.change?.newAddress,
                        withdrawals = history,
                        withdrawalHistoryError = historyResult.exceptionOrNull()?.message,
                        minAmountUsd = config.minAmountUsd,
                    )
                }
            } else {
                // When the dashboard fails, only isLoading and error change, and the other three
                // results are discarded.
                val msg = dashboardResult.exceptionOrNull()?.message
                _state.update { it.copy(isLoading = false, error = msg) }
            }
        }
    }

    // ── User actions ──

    fun setCurrency(currency: String) {
        // The amount is cleared because it belongs to the previous currency. No new preview is
        // requested, since the amount is now empty.
        previewJob?.cancel()
        _state.update {
            it.copy(
                selectedCurrency = currency,
                amountText = "",
                preview = null,
                isPreviewLoading = false,
                previewError = null,
            )
        }
    }

    /**
     * Accepts digits with at most one dot and up to 8 decimals, so "12.5", ".5" and "5." pass.
     * "1.123456789" fails, and then the previous text stays unchanged.
     */
    fun setAmount(text: String) {
        // Разрешаем только цифры и одна точка
        if (text.isEmpty() || text.matches(Regex("^\\d*\\.?\\d{0,8}$"))) {
            _state.update { it.copy(amountText = text, preview = null, previewError = null) }
            requestPreviewForCurrentInput()
        }
    }

    /**
     * Does nothing without a selected balance. The amount goes through toString and BigDecimal,
     * and toPlainString keeps a value printed as 100.0 as "100" instead of "1E+2".
     */
    fun setMaxAmount() {
        val balance = _state.value.selectedBalance ?: return
        _state.update {
            it.copy(
                amountText = BigDecimal(balance.amount.toString()).stripTrailingZeros().toPlainString(),
                preview = null,
                previewError = null,
            )
        }
        requestPreviewForCurrentInput()
    }

    /**
     * The address is stored trimmed but with its case kept; lowercasing happens only in the
     * idempotency fingerprint.
     */
    fun setAddress(text: String) {
        _state.update { it.copy(addressText = text.trim()) }
    }

    fun showConfirm() {
        val current = _state.value
        // Without a preview that matches the input, the dialog stays closed and a fresh preview is
        // requested instead.
        if (!current.hasCurrentPreview) {
            _state.update {
                it.copy(error = "Withdrawal preview is not ready yet.")
            }
            requestPreviewForCurrentInput()
            return
        }
        _state.update { it.copy(showConfirmDialog = true) }
    }

    fun dismissConfirm() {
        _state.update { it.copy(showConfirmDialog = false) }
    }

    fun clearError() {
        _state.update { it.copy(error = null) }
    }

    fun confirmWithdraw() {
        val current = _state.value
        // The fingerprint uses the normalized amount and the lowercased address, so "1.50" and
        // "1.5", or two addresses differing only in case, map to the same key.
        if (!current.isValid) return

        val idempotencyKey = withdrawalKey.keyFor(
            IntentFingerprint.of(
                current.selectedCurrency,
                IntentFingerprint.amount(current.amountText),
                current.addressText.lowercase(),
            )
        )
        // Read before sending, so that when a retry of an earlier unknown-outcome attempt fails,
        // it is still treated as unknown instead of reported as a plain error.
        val previousUnknown = withdrawalKey.isOutcomeUnknown(idempotencyKey)
        // The dialog closes and the busy flag is set synchronously, before the request coroutine
        // runs.
        _state.update { it.copy(showConfirmDialog = false, isWithdrawing = true) }
        viewModelScope.launch {
            repository.withdraw(
                current.selectedCurrency,
                current.amount,
                current.addressText,
                idempotencyKey,
            ).fold(
                onSuccess = {
                    withdrawalKey.complete(idempotencyKey)
                    _state.update { it.copy(isWithdrawing = false, withdrawSuccess = true) }
                },
                onFailure = { error ->
                    if (MutationOutcome.isUnknown(error) || previousUnknown) {
                        // The outcome may be unknown, so the key is marked and the error carries
                        // the "operation_outcome_unknown" code. The reload then shows whether
                        // funds actually moved.
                        withdrawalKey.markOutcomeUnknown(idempotencyKey)
                        _state.update {
                            it.copy(
                                isWithdrawing = false,
                                error = "operation_outcome_unknown",
                            )
                        }
                        refreshAfterUnknownOutcome()
                    } else {
                        // Errors where the request was not sent map to the "request_not_sent"
                        // code; other errors use their message, or "Withdrawal error" when they
                        // have none.
                        val message = if (MutationOutcome.isNotSent(error)) {
                            "request_not_sent"
                        } else {
                            error.message
                        }
                        _state.update { it.copy(isWithdrawing = false, error = message ?: "Withdrawal error") }
                    }
                },
            )
        }
    }

    /**
     * The two requests run one after the other. A failed request keeps the current values instead
     * of clearing them.
     */
    private fun refreshAfterUnknownOutcome() {
        viewModelScope.launch {
            val dashboard = repository.getDashboard().getOrNull()
            val history = repository.getWithdrawalHistory().getOrNull()
            _state.update { current ->
                current.copy(
                    balances = dashboard?.safeBalances ?: current.balances,
                    withdrawals = history ?: current.withdrawals,
                )
            }
        }
    }

    private fun requestPreviewForCurrentInput() {
        previewJob?.cancel()
        val current = _state.value
        val amount = current.amount
        val currency = current.selectedCurrency
        // A zero or negative amount clears the preview and its flags without calling the server.
        if (amount <= 0.0) {
            _state.update { it.copy(preview = null, isPreviewLoading = false, previewError = null) }
            return
        }
        previewJob = viewModelScope.launch {
            // The loading flag is set inside the job, so a job cancelled before it runs never sets
            // it.
            _state.update { it.copy(isPreviewLoading = true, previewError = null) }
            val result = repository.previewWithdrawal(currency, amount)
            val latest = _state.value
            // Amounts are compared within 1e-8, which matches the 8 decimals allowed by setAmount.
            // Typing "1.5" and then "1.50" keeps the first result; switching currency discards it.
            val isCurrentInput = latest.selectedCurrency == currency &&
                abs(latest.amount - amount) < 0.00000001
            // A stale result leaves the flags untouched; whichever request is newer manages them.
            if (!isCurrentInput) return@launch
            result.fold(
                onSuccess = { preview ->
                    _state.update { it.copy(preview = preview, isPreviewLoading = false, previewError = null) }
                },
                onFailure = { error ->
                    _state.update {
                        // On failure the old preview is also removed, so it can no longer count as
                        // a current preview for the new input.
                        it.copy(
                            preview = null,
                            isPreviewLoading = false,
                            previewError = error.message ?: "Withdrawal preview failed",
                        )
                    }
                },
            )
        }
    }

}
