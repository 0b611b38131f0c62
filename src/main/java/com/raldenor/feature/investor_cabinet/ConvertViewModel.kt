/*
 * Drives the convert screen: it loads the investor's balances, fetches a debounced swap quote
 * whenever the currencies or amount change, and executes the swap under an idempotency key. All
 * screen data lives in one MutableStateFlow of ConvertState, published read-only. Every user
 * setter updates that state and then calls refreshPreview, which cancels any earlier quote job so
 * only the latest input yields a quote. A watcher loop reloads balances once the last quote or
 * balance timestamp is 60 seconds old. convert runs only when the state holds a current preview,
 * and it completes or keeps the key depending on whether the outcome is known.
 */
package com.raldenor.feature.investor_cabinet

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.idempotency.IntentFingerprint
import com.raldenor.core.data.idempotency.IntentIdempotencyKey
import com.raldenor.core.data.idempotency.MutationOutcome
import com.raldenor.core.data.repository.SwapRepository
import com.raldenor.core.network.api.InvestorCabinetApi
import com.raldenor.core.network.model.response.investor.InvestorBalanceDto
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.math.abs
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Convert screen: previews and executes swaps between the investor's balances.
 */
@HiltViewModel
class ConvertViewModel @Inject constructor(
    private val api: InvestorCabinetApi,
    private val swapRepository: SwapRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * The in-flight quote coroutine. refreshPreview and clearPreview cancel it so a slower, older
     * quote cannot overwrite newer input.
     */
    private var previewJob: Job? = null

    private val _state = MutableStateFlow(ConvertState())
    val state: StateFlow<ConvertState> = _state.asStateFlow()
    /**
     * Key store backed by SavedStateHandle. convert derives each key from the source currency,
     * target currency and amount, then calls complete or markOutcomeUnknown on it once the result
     * is known.
     */
    private val convertKey = IntentIdempotencyKey(
        savedStateHandle,
        "investor_convert",
        "android-convert-v2-"
    )

    /**
     * Starts three coroutines in viewModelScope: balances (which then request a quote), conversion
     * history and the staleness loop. All of them stop when the ViewModel is cleared.
     */
    init {
        loadData()
        loadHistory()
        startStalenessWatcher()
    }

    /** Checks staleness every 10s. Auto-refreshes rate at 60s. */
    private fun startStalenessWatcher() {
        // Loops until viewModelScope is cancelled, reading a fresh snapshot on each 10-second
        // tick.
        viewModelScope.launch {
            while (true) {
                delay(RATE_REFRESH_CHECK_MS)
                val s = _state.value
                // A rateLoadedAtMs of 0 means no timestamp, since clearPreview resets it.
                // isLoading means a reload is already running. Either condition skips the check.
                if (s.rateLoadedAtMs != 0L && !s.isLoading) {
                    // Example: if the quote was stamped at 1,000,000 ms, then at 1,060,000 the age
                    // is 60,000, which meets RATE_STALE_MS and reloads. At 1,050,000 nothing
                    // happens.
                    val age = System.currentTimeMillis() - s.rateLoadedAtMs
                    if (age >= RATE_STALE_MS) {
                        // 60+ seconds: auto-refresh rate
                        _state.update { it.copy(canConvert = false, isLoading = true) }
                        // The isLoading flag set just above stops later ticks from starting a
                        // second reload. If loadData fails, isLoading is cleared while the old
                        // timestamp stays, so the next tick retries.
                        loadData()
                    } else if (s.isRateStale) {
                        // Not yet 60s but rate is stale: just update indicator
                        _state.update { it.copy(isLoading = false) }
                    }
                }
            }
        }
    }

    fun loadHistory() {
        viewModelScope.launch {
            _state.update { it.copy(isHistoryLoading = true) }
            try {
                // Only the 20 most recent conversions are requested.
                val response = api.getConversionHistory(limit = 20)
                if (response.isSuccessful) {
                    // A null body is shown as an empty list. On a failed response or an exception,
                    // the previous history is kept and only the loading flag is cleared.
                    val items = response.body().orEmpty()
                    _state.update { it.copy(isHistoryLoading = false, history = items) }
                } else {
                    _state.update { it.copy(isHistoryLoading = false) }
                }
            } catch (e: CancellationException) {
                // Rethrowing cancellation lets the coroutine stop normally instead of treating
                // cancellation as a failed request.
                throw e
            } catch (_: Exception) {
                _state.update { it.copy(isHistoryLoading = false) }
            }
        }
    }

    private fun loadData() {
        viewModelScope.launch {
            try {
                val response = api.getDashboard()
                if (response.isSuccessful) {
                    // A null body sets an error and ends the coroutine without touching balances.
                    val data = response.body() ?: run {
                        _state.update { it.copy(isPreviewLoading = false, isLoading = false, error = "Empty response") }
                        return@launch
                    }
                    val balances = data.safeBalances
                    // fromBalance is looked up for the fromCurrency inside this update, so a
                    // currency picked while the request ran is respected.
                    _state.update { it.copy(
                        balances = balances,
                        fromBalance = balanceFor(balances, it.fromCurrency),
                        isPreviewLoading = false,
                        rateLoadedAtMs = System.currentTimeMillis(),
                        isLoading = false
                    )}
                    // Runs after balances are stored, so refreshPreview checks the amount against
                    // the new fromBalance.
                    refreshPreview()
                } else {
                    _state.update { it.copy(isPreviewLoading = false, isLoading = false, error = "Failed to load balances") }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isPreviewLoading = false, isLoading = false, error = e.message ?: "Connection error") }
            }
        }
    }

    fun setFromCurrency(currency: String) {
        // Choosing the current target as source is ignored, which keeps the two currencies
        // distinct. canConvert stays false until a new quote arrives.
        if (currency == _state.value.toCurrency) return
        _state.update {
            it.copy(
                fromCurrency = currency,
                fromBalance = balanceFor(it.balances, currency),
                canConvert = false
            )
        }
        refreshPreview()
    }

    fun setToCurrency(currency: String) {
        // Mirrors setFromCurrency. fromBalance is unchanged because the source currency is
        // unchanged.
        if (currency == _state.value.fromCurrency) return
        _state.update {
            it.copy(
                toCurrency = currency,
                canConvert = false
            )
        }
        refreshPreview()
    }

    fun swapCurrencies() {
        // The new fromBalance is looked up for the old target. Example: USDT to BTC becomes BTC to
        // USDT, showing the BTC balance.
        _state.update {
            it.copy(
                fromCurrency = it.toCurrency,
                toCurrency = it.fromCurrency,
                fromBalance = balanceFor(it.balances, it.toCurrency),
                canConvert = false
            )
        }
        refreshPreview()
    }

    fun setAmount(text: String) {
        // Any text is stored. refreshPreview parses it, and non-numeric text counts as 0, which
        // clears the preview.
        _state.update { it.copy(amountText = text, canConvert = false) }
        refreshPreview()
    }

    fun setMax() {
        val balance = _state.value.fromBalance
        // Truncates toward zero at six decimals, so the amount never exceeds the balance, then
        // strips trailing zeros and the dot. Example: 12.3456789 becomes "12.345678", and 5.0
        // becomes "5".
        _state.update { it.copy(amountText = String.format(Locale.US, "%.6f", BigDecimal.valueOf(balance).setScale(6, RoundingMode.DOWN)).trimEnd('0').trimEnd('.')) }
        refreshPreview()
    }

    private fun clearPreview() {
        previewJob?.cancel()
        // Resets every quote-derived field. A rateLoadedAtMs of 0 pauses the staleness watcher
        // until the next quote or balance load.
        _state.update {
            it.copy(
                estimatedReceiveText = "0",
                canConvert = false,
                isPreviewLoading = false,
                estimatedReceive = 0.0,
                feeAmount = 0.0,
                feeAsset = "",
                rate = 0.0,
                rateText = "",
                route = "",
                source = "",
                priceImpactBps = "",
                slippageBps = "",
                pnodeGasEnabled = false,
                pnodeGasAmount = "",
                pnodeGasAsset = "",
                previewAmount = 0.0,
                previewFromCurrency = "",
                previewToCurrency = "",
                rateLoadedAtMs = 0L,
                isLoading = false
            )
        }
    }

    private fun refreshPreview() {
        previewJob?.cancel()
        // The snapshot taken here fixes the amount and currencies that the quote is requested for.
        val s = _state.value
        val amount = s.amountText.toDoubleOrNull() ?: 0.0
        // A non-positive amount, an amount above the balance, or identical currencies clears the
        // preview without a request. Example: with a balance of 10, "10.5" clears it, and so does
        // "abc", which parses as 0.
        if (amount <= 0 || amount > s.fromBalance || s.fromCurrency == s.toCurrency) {
            clearPreview()
            return
        }

        previewJob = viewModelScope.launch {
            _state.update { it.copy(canConvert = false, isPreviewLoading = true, error = null) }
            // A 250 ms debounce: another edit in this window cancels the job before any request is
            // sent.
            delay(250)
            try {
                val fromCurrency = s.fromCurrency
                val toCurrency = s.toCurrency
                val result = swapRepository.getQuote(
                    direction = swapDirection(fromCurrency, toCurrency),
                    amount = s.amountText
                )
                result
                    .onSuccess { preview ->
                        val current = _state.value
                        // Amounts are compared as parsed doubles with a 1e-8 tolerance, so editing
                        // "1" to "1.0" still keeps the quote.
                        val currentAmount = current.amountText.toDoubleOrNull() ?: 0.0
                        // Drop the quote if the input changed while it was loading
                        if (current.fromCurrency != fromCurrency ||
                            current.toCurrency != toCurrency ||
                            abs(currentAmount - amount) >= 0.00000001) {
                            _state.update { it.copy(canConvert = false, isPreviewLoading = false) }
                            return@launch
                        }
                        // Unparsable numbers become 0. A toAmount of 0 leaves canConvert false.
                        val toAmount = preview.toAmount.toDoubleOrNull() ?: 0.0
                        val feeAmount = preview.feeAmount.toDoubleOrNull() ?: 0.0
                        val rate = preview.rate.toDoubleOrNull() ?: 0.0
                        // canConvert rechecks against the fromBalance in the state at this moment,
                        // since balances may have reloaded meanwhile. The raw toAmount text is
                        // kept because convert sends it as minToAmount. previewAmount and the
                        // preview currencies record which input this quote answers. The new
                        // timestamp restarts the watcher's 60-second count. A route of USDT and
                        // BTC is shown as "USDT -> BTC".
                        _state.update {
                            it.copy(
                                estimatedReceive = toAmount,
                                estimatedReceiveText = preview.toAmount,
                                canConvert = amount > 0 && amount <= it.fromBalance && toAmount > 0,
                                isPreviewLoading = false,
                                feeAmount = feeAmount,
                                feeAsset = assetLabel(preview.feeAssetCode),
                                rate = rate,
                                rateText = preview.rate,
                                route = preview.route.joinToString(" -> "),
                                source = preview.source,
                                priceImpactBps = preview.priceImpactBps,
                                slippageBps = preview.slippageBps,
                                pnodeGasEnabled = preview.pnodeGasEnabled,
                                pnodeGasAmount = preview.pnodeGasAmount,
                                pnodeGasAsset = assetLabel(preview.pnodeGasAssetCode, preview.pnodeGasChain),
                                previewAmount = amount,
                                previewFromCurrency = fromCurrency,
                                previewToCurrency = toCurrency,
                                rateLoadedAtMs = System.currentTimeMillis(),
                                isLoading = false
                            )
                        }
                    }
                    .onFailure { error ->
                        _state.update {
                            // Earlier quote fields stay visible, but conversion is disabled and
                            // the message is shown.
                            it.copy(
                                canConvert = false,
                                isPreviewLoading = false,
                                error = error.message ?: "Quote preview failed"
                            )
                        }
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Handles exceptions thrown by getQuote itself rather than returned as a failed
                // Result.
                _state.update {
                    it.copy(
                        canConvert = false,
                        isPreviewLoading = false,
                        error = e.message ?: "Quote preview failed"
                    )
                }
            }
        }
    }

    fun convert() {
        val s = _state.value
        // Needs an enabled, current preview. isConverting blocks a second submission while one is
        // running.
        if (!s.canConvert || !s.hasCurrentPreview || s.isConverting) return
        val key = convertKey.keyFor(
            IntentFingerprint.of(
                s.fromCurrency,
                s.toCurrency,
                IntentFingerprint.amount(s.amountText)
            )
        )
        // Read before sending. If an earlier attempt with this key ended unknown, any failure of
        // this retry is also reported as unknown.
        val keyWasUnknown = convertKey.isOutcomeUnknown(key)
        // Set before launching, so a repeated tap returns at the guard before the coroutine
        // starts.
        _state.update { it.copy(isConverting = true, error = null) }

        viewModelScope.launch {
            try {
                // Uses the snapshot s, so the amount and the minimum receive amount match the
                // quote the user saw.
                val result = swapRepository.executeSwap(
                    direction = swapDirection(s.fromCurrency, s.toCurrency),
                    amount = s.amountText,
                    minToAmount = s.estimatedReceiveText,
                    idempotencyKey = key
                )
                result
                    .onSuccess {
                        // Balances are reloaded after success, and loadData also triggers a fresh
                        // quote through refreshPreview.
                        convertKey.complete(key)
                        _state.update { it.copy(isConverting = false, success = true) }
                        loadData()
                        loadHistory()
                    }
                    .onFailure { error ->
                        if (error.message == "idempotency_key_conflict") {
                            // A key conflict is handled like a completed conversion
                            convertKey.complete(key)
                            _state.update { it.copy(isConverting = false, success = true) }
                            loadData()
                            loadHistory()
                            return@onFailure
                        }
                        // The key is marked unknown instead of completed. The screen shows
                        // "operation_outcome_unknown" while balances and history reload.
                        if (MutationOutcome.isUnknown(error) || keyWasUnknown) {
                            convertKey.markOutcomeUnknown(key)
                            _state.update {
                                it.copy(
                                    isConverting = false,
                                    error = "operation_outcome_unknown"
                                )
                            }
                            // Updates only balances and fromBalance, leaving the quote and the
                            // error untouched.
                            refreshBalancesAfterUnknownOutcome()
                            loadHistory()
                            return@onFailure
                        }
                        // A definite failure leaves the key unmarked. "request_not_sent" is shown
                        // when MutationOutcome says the request never left the device, otherwise
                        // the error message.
                        _state.update {
                            it.copy(
                                isConverting = false,
                                error = if (MutationOutcome.isNotSent(error)) "request_not_sent" else error.message ?: "Conversion failed"
                            )
                        }
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Exceptions thrown by executeSwap itself reset isConverting and leave the key
                // unmarked.
                _state.update {
                    it.copy(isConverting = false, error = e.message ?: "Connection error")
                }
            }
        }
    }

    fun clearError() {
        _state.update { it.copy(error = null) }
    }

    private fun refreshBalancesAfterUnknownOutcome() {
        viewModelScope.launch {
            // Does not check isSuccessful: a null body or any exception ends silently, so the
            // unknown-outcome error stays visible.
            val dashboard = try {
                api.getDashboard().body()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                null
            } ?: return@launch
            _state.update {
                it.copy(
                    balances = dashboard.safeBalances,
                    fromBalance = balanceFor(dashboard.safeBalances, it.fromCurrency)
                )
            }
        }
    }

    /**
     * Returns the "error" field of a JSON body, or the body itself when the field is missing or
     * the text is not JSON. Example: {"error":"x"} gives "x".
     */
    private fun parseError(errorBody: String): String {
        return try {
            JSONObject(errorBody).optString("error", errorBody)
        } catch (_: Exception) { errorBody }
    }
}

/**
 * Interval between staleness checks.
 */
private const val RATE_REFRESH_CHECK_MS = 10_000L

/**
 * Quote age at which the watcher reloads balances and the rate.
 */
private const val RATE_STALE_MS = 60_000L

private fun assetCode(currency: String?): String {
    // Keeps the text before the first hyphen, in upper case. Null gives "", and "usdt-bsc" gives
    // "USDT".
    return (currency ?: "").substringBefore("-").uppercase(Locale.US)
}

internal fun assetLabel(assetCode: String, chain: String = "BSC"): String {
    val asset = assetCode.uppercase(Locale.US)
    val resolvedChain = chain.ifBlank { "BSC" }.uppercase(Locale.US)
    // Example: ("usdt", "") gives "USDT-BSC". A blank asset gives "" whatever the chain.
    return if (asset.isBlank()) "" else "$asset-$resolvedChain"
}

internal fun balanceFor(balances: List<InvestorBalanceDto>, currency: String): Double {
    val wanted = assetCode(currency)
    // Matches on asset code, ignoring chain suffix and case, and the first match wins. With no
    // match it returns 0.0, so refreshPreview clears the preview for any positive amount.
    return balances.firstOrNull { assetCode(it.currency) == wanted }?.amount ?: 0.0
}

internal fun swapDirection(fromCurrency: String, toCurrency: String): String {
    val from = assetCode(fromCurrency).lowercase(Locale.US)
    val to = assetCode(toCurrency).lowercase(Locale.US)
    // Example: ("USDT-BSC", "btc") gives "usdt_to_btc".
    return "${from}_to_$to"
}
