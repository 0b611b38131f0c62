/*
 * Runs a provider withdrawal screen by keeping one immutable state object in a StateFlow and
 * replacing it through update on every change. Creating the ViewModel starts the balance and
 * history loads. Each amount edit clears the old fee preview and, when the amount parses and lies
 * between the minimum and the available balance, asks the server for a new one. Submitting builds
 * an idempotency key from the amount text and the lowercased address, sends the request through
 * MutationOutcome, and on success clears the form and reloads balance and history. Once an outcome
 * is marked unknown, later failures for that key are shown as unknown rather than as plain errors.
 */
package com.raldenor.feature.networkprovider

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.idempotency.IntentFingerprint
import com.raldenor.core.data.idempotency.IntentIdempotencyKey
import com.raldenor.core.data.idempotency.MutationOutcome
import com.raldenor.core.data.idempotency.OperationOutcomeUnknownException
import com.raldenor.core.data.integrity.UserIntegrityHelper
import com.raldenor.core.network.api.ProviderApi
import com.raldenor.core.network.api.ProviderWithdrawPreviewRequest
import com.raldenor.core.network.api.ProviderWithdrawRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

@HiltViewModel
class ProviderWithdrawViewModel @Inject constructor(
    private val providerApi: ProviderApi,
    private val userIntegrityHelper: UserIntegrityHelper,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    private val _state = MutableStateFlow(ProviderWithdrawState())
    val state: StateFlow<ProviderWithdrawState> = _state.asStateFlow()
    /**
     * Built on the SavedStateHandle under a fixed scope name. submit asks it for a key per
     * fingerprint, checks whether that key's earlier outcome was unknown, and records each key as
     * complete or unknown.
     */
    private val withdrawalKey = IntentIdempotencyKey(savedStateHandle, "provider_withdrawal")

    /**
     * The two loads run as separate coroutines, so both loading flags can be set at once, and
     * either may finish first.
     */
    init {
        loadBalance()
        loadHistory()
    }

    /**
     * The preview fields are cleared before any new request, so a fee computed for an older amount
     * never shows beside the new one.
     */
    fun setAmount(value: String) {
        _state.update {
            it.copy(
                amountInput = value,
                previewAmount = null,
                previewFeeAmount = null,
                previewNetAmount = null,
                previewFeePercent = null,
                isPreviewLoading = false,
                previewError = null,
            )
        }
        // Input that does not parse, such as an empty string or "abc", returns early, so the
        // preview stays empty.
        refreshPreviewIfPossible(value)
    }

    fun setAddress(value: String) {
        _state.update { it.copy(addressInput = value) }
    }

    /**
     * Does nothing when the available balance is zero or negative.
     */
    fun setMax() {
        val available = _state.value.available
        if (available > 0.0) {
            // Going through toString avoids BigDecimal's exact binary expansion of a double. For
            // example, 12.5 gives "12.5", and 100.0 gives "100.0", which stripTrailingZeros turns
            // into 1E+2 and toPlainString prints as "100".
            BigDecimal(available.toString())
                .stripTrailingZeros()
                .toPlainString()
                .let(::setAmount)
        }
    }

    fun loadBalance() {
        viewModelScope.launch {
            _state.update { it.copy(isBalanceLoading = true, balanceError = null) }
            try {
                val response = providerApi.getBalance()
                if (response.isSuccessful) {
                    response.body()?.let { bal ->
                        _state.update {
                            it.copy(
                                totalEarned = bal.totalEarned,
                                withdrawn = bal.withdrawn,
                                available = bal.available,
                                minWithdrawal = bal.minWithdrawal.takeIf { min -> min > 0.0 } ?: 1.0,
                                isBalanceLoading = false,
                            )
                        }
                        // An amount typed before the balance arrived was range-checked against the
                        // old limits. Checking it again now lets its preview load.
                        refreshPreviewIfPossible(_state.value.amountInput)
                    } ?: _state.update { it.copy(isBalanceLoading = false) }
                } else {
                    // A non-success status keeps the previous balance values and only records the
                    // code.
                    _state.update { it.copy(isBalanceLoading = false, balanceError = "Ошибка ${response.code()}") }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A null message from the exception leaves balanceError null.
                _state.update { it.copy(isBalanceLoading = false, balanceError = e.message) }
            }
        }
    }

    fun loadHistory() {
        viewModelScope.launch {
            _state.update { it.copy(isHistoryLoading = true, historyError = null) }
            try {
                val response = providerApi.getHistory()
                if (response.isSuccessful) {
                    // The history list is replaced as a whole. A null body or null items yields an
                    // empty list.
                    _state.update {
                        it.copy(
                            history = response.body()?.items.orEmpty().map { dto ->
                                ProviderWithdrawalItem(
                                    id = dto.id,
                                    amount = dto.amount,
                                    feeAmount = dto.feeAmount,
                                    netAmount = dto.netAmount,
                                    walletAddress = dto.walletAddress,
                                    network = dto.network,
                                    status = dto.status,
                                    txHash = dto.txHash,
                                    errorMessage = dto.errorMessage,
                                    createdAt = dto.createdAt,
                                )
                            },
                            isHistoryLoading = false,
                        )
                    }
                } else {
                    _state.update { it.copy(isHistoryLoading = false, historyError = "Ошибка ${response.code()}") }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isHistoryLoading = false, historyError = e.message) }
            }
        }
    }

    /**
     * The range check uses a snapshot of the limits. With a minimum of 1.0 and 5.0 available, an
     * amount of 7 sends no request, and the preview stays as setAmount cleared it.
     */
    private fun refreshPreviewIfPossible(rawAmount: String) {
        val amount = rawAmount.toDoubleOrNull() ?: return
        val current = _state.value
        if (amount < current.minWithdrawal || amount > current.available) return

        viewModelScope.launch {
            // The loading flag is set only if the input still matches, so a request for older text
            // never marks newer input as loading.
            _state.update { state ->
                if (state.amountInput == rawAmount) {
                    state.copy(isPreviewLoading = true, previewError = null)
                } else {
                    state
                }
            }
            try {
                val response = providerApi.previewWithdrawal(ProviderWithdrawPreviewRequest(amount))
                if (response.isSuccessful) {
                    val preview = response.body()
                    _state.update { state ->
                        when {
                            // Every edit can launch its own request, and responses can arrive out
                            // of order. A response for superseded text is dropped here.
                            state.amountInput != rawAmount -> state
                            // The server's echoed amount must match the request within 1e-8. A
                            // request for 2.5 answered with 2.4 falls into the else branch and is
                            // reported as no longer current.
                            preview != null && kotlin.math.abs(preview.amount - amount) < 0.00000001 -> state.copy(
                                previewAmount = preview.amount,
                                previewFeeAmount = preview.feeAmount,
                                previewNetAmount = preview.netAmount,
                                previewCurrency = preview.currency.ifBlank { "PNODE" },
                                previewFeePercent = preview.feePercent,
                                isPreviewLoading = false,
                                previewError = null,
                            )

                            else -> state.copy(
                                isPreviewLoading = false,
                                previewError = "Preview is no longer current",
                            )
                        }
                    }
                } else {
                    // The error body is read once as text and mapped through parseWithdrawalError,
                    // the same mapping that submit uses.
                    val error = parseWithdrawalError(response.code(), response.errorBody()?.string())
                    _state.update { state ->
                        if (state.amountInput == rawAmount) {
                            state.copy(
                                isPreviewLoading = false,
                                previewError = error,
                            )
                        } else {
                            state
                        }
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { state ->
                    if (state.amountInput == rawAmount) {
                        state.copy(
                            isPreviewLoading = false,
                            previewError = e.message ?: "Preview unavailable",
                        )
                    } else {
                        state
                    }
                }
            }
        }
    }

    /**
     * The check reads a synchronous snapshot, so the amount and address sent are the ones on
     * screen at the moment of the call.
     */
    fun submit() {
        val s = _state.value
        if (!s.canSubmit) return

        val amount = s.amountInput.toDouble()
        val address = s.addressInput
        // Only the amount text and the lowercased address form the fingerprint. Addresses that
        // differ only in case share a key, while any change to the amount or address gives a new
        // one.
        val idempotencyKey = withdrawalKey.keyFor(
            IntentFingerprint.of(IntentFingerprint.amount(s.amountInput), address.lowercase()),
        )
        // Read before sending, so this reflects an earlier attempt with the same key, not this
        // one.
        val previousAttemptUnknown = withdrawalKey.isOutcomeUnknown(idempotencyKey)

        // Set before launching, so the submitting flag and the cleared messages appear at once,
        // even before the integrity token arrives.
        _state.update { it.copy(isSubmitting = true, actionSuccess = null, actionError = null) }
        viewModelScope.launch {
            try {
                // A failure to get the token lands in the generic catch below, before anything is
                // sent.
                val integrityToken = userIntegrityHelper.requestToken()
                // The wrapped call returns a result carrying isSuccessful, status and errorText,
                // or throws OperationOutcomeUnknownException when it cannot tell whether the
                // server acted.
                val result = MutationOutcome.send {
                    providerApi.createWithdrawal(
                        integrityToken,
                        ProviderWithdrawRequest(
                            amount,
                            address,
                            idempotencyKey,
                        ),
                    )
                }
                if (result.isSuccessful) {
                    // The key is marked complete only after a successful response.
                    withdrawalKey.complete(idempotencyKey)
                    _state.update {
                        it.copy(
                            amountInput = "",
                            addressInput = "",
                            previewAmount = null,
                            previewFeeAmount = null,
                            previewNetAmount = null,
                            previewFeePercent = null,
                            isPreviewLoading = false,
                            previewError = null,
                            isSubmitting = false,
                            actionSuccess = "Заявка на вывод создана",
                            outcomeUnknown = false,
                        )
                    }
                    loadBalance()
                    loadHistory()
                } else if (previousAttemptUnknown) {
                    showOutcomeUnknown()
                } else {
                    val errorMsg = parseWithdrawalError(result.status, result.errorText)
                    _state.update { it.copy(isSubmitting = false, actionError = errorMsg, outcomeUnknown = false) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: OperationOutcomeUnknownException) {
                // Recording the key lets the next submit of the same amount and address see
                // previousAttemptUnknown.
                withdrawalKey.markOutcomeUnknown(idempotencyKey)
                showOutcomeUnknown()
            } catch (e: Exception) {
                if (previousAttemptUnknown) {
                    showOutcomeUnknown()
                } else {
                    // Errors that MutationOutcome says were never sent are reported as
                    // request_not_sent. Other errors show their own message.
                    val errorMessage = if (MutationOutcome.isNotSent(e)) "request_not_sent" else e.message
                    _state.update { it.copy(isSubmitting = false, actionError = errorMessage, outcomeUnknown = false) }
                }
            }
        }
    }

    /**
     * Reloads the balance and history so the screen can reflect whether the withdrawal went
     * through.
     */
    private fun showOutcomeUnknown() {
        _state.update {
            it.copy(
                isSubmitting = false,
                actionError = "operation_outcome_unknown",
                outcomeUnknown = true,
            )
        }
        loadBalance()
        loadHistory()
    }

    /** Parse backend error JSON to a user-friendly message. */
    private fun parseWithdrawalError(httpCode: Int, body: String?): String {
        // Known codes map to fixed texts. For any other code the text falls back to message, then
        // error, then a text built from the HTTP status. A body that is not JSON skips to the
        // status mapping below.
        if (body != null) {
            try {
                val json = JSONObject(body)
                val code = json.optString("code", "")
                val apiError = json.optString("error", "")
                val message = json.optString("message", "")
                return when (code) {
                    "withdrawals_unavailable", "payout_unavailable" -> "withdrawals_closed_testing"
                    "insufficient_balance" -> "Недостаточно средств. Доступно: ${json.optString("available", "0")} PNODE"
                    "amount_too_small" -> message.ifBlank { "Сумма ниже минимальной" }
                    "invalid_address" -> "Неверный BSC-адрес кошелька"
                    "INTEGRITY_TOKEN_MISSING", "INTEGRITY_VERIFY_FAILED", "INTEGRITY_LEVEL_INSUFFICIENT" ->
                        "Ошибка безопасности устройства. Обновите приложение через Google Play"
                    else -> message.ifBlank { apiError.ifBlank { "Ошибка $httpCode" } }
                }
            } catch (e: Exception) {
                // body not JSON — fall through
            }
        }
        // Used when the body is absent or is not JSON. For example, 429 gives the try-again-later
        // text, and 500 gives the generic text carrying the code.
        return when (httpCode) {
            400 -> "Неверный запрос"
            401 -> "Требуется авторизация"
            403 -> "Доступ запрещён"
            429 -> "Слишком много запросов. Попробуйте позже"
            else -> "Ошибка $httpCode"
        }
    }

    /**
     * Clears only the submit messages. Balance, history and preview errors stay as they are.
     */
    fun dismissMessages() {
        _state.update { it.copy(actionSuccess = null, actionError = null) }
    }
}

/**
 * Holds the same text that parseWithdrawalError returns for the withdrawals_unavailable and
 * payout_unavailable codes.
 */
const val WITHDRAWALS_CLOSED_TESTING = "withdrawals_closed_testing"
