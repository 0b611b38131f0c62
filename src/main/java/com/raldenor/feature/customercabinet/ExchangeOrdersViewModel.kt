/*
 * Drives the exchange order screen. Every draft edit clears the preview, and after a 600 ms pause
 * the repository is asked to preview the order. Placement then sends that preview's ids and digest
 * under an idempotency key. A placement whose outcome is unknown is stored in the saved-state
 * handle and polled by client intent id until the server reports an order or no record, and init
 * resumes that polling after recreation. Cancels follow the same key and outcome pattern per
 * order, and each settled mutation reloads account and orders for the selected market.
 */
package com.raldenor.feature.customercabinet

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.idempotency.IntentFingerprint
import com.raldenor.core.data.idempotency.IntentIdempotencyKey
import com.raldenor.core.data.idempotency.MutationOutcome
import com.raldenor.core.data.repository.ExchangeOrdersRepository
import java.math.BigDecimal
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Message codes for state.message; the view model writes the same strings as literals.
 */
const val EXCHANGE_ORDER_PLACED = "exchange_order_placed"
const val EXCHANGE_ORDER_PENDING = "exchange_order_pending"
const val EXCHANGE_ORDER_NOT_PLACED = "exchange_order_not_placed"
const val EXCHANGE_CANCEL_REQUESTED = "exchange_cancel_requested"

/**
 * Allowed time-in-force codes; setTimeInForce ignores anything else.
 */
val ExchangeTimeInForceOptions = listOf("gtc", "ioc", "fok")

// Accepts only plain positive decimals. Spaces (including non-breaking ones) are dropped and a
// comma is read as the decimal point; anything else malformed or non-positive yields null.
fun normalizeExchangeDecimal(raw: String): String? {
    val normalized = raw.trim().replace(" ", "").replace("\u00A0", "").replace(',', '.')
    if (!Regex("""^\d+(\.\d+)?$""").matches(normalized)) return null
    val value = normalized.toBigDecimalOrNull() ?: return null
    // For example " 1 234,50" becomes "1234.50" and is returned as "1234.5". "0,0" passes the
    // pattern but has signum 0, so it yields null; ".5" and "-1" fail the pattern.
    return if (value.signum() > 0) value.stripTrailingZeros().toPlainString() else null
}

@HiltViewModel
internal class ExchangeOrdersViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val repository: ExchangeOrdersRepository,
) : ViewModel() {
    /**
     * The pending intent id is restored from saved state, so an unresolved placement survives
     * recreation.
     */
    private val _state = MutableStateFlow(
        ExchangeOrdersState(
            pendingIntentId = savedStateHandle.get<String>(PENDING_INTENT_KEY),
        ),
    )
    val state = _state.asStateFlow()
    /**
     * Idempotency helpers on the saved-state handle: the place key is derived per preview, and the
     * cancel intent and cancel key per order id.
     */
    private val placeKey = IntentIdempotencyKey(savedStateHandle, "exchange_order_place", "android-exchange-order-")
    private val cancelIntent = IntentIdempotencyKey(savedStateHandle, "exchange_order_cancel_intent")
    private val cancelKey = IntentIdempotencyKey(savedStateHandle, "exchange_order_cancel_key", "android-exchange-cancel-")
    private var previewJob: Job? = null
    /**
     * pollPending cancels this job before starting another, so at most one lookup loop runs.
     */
    private var pendingJob: Job? = null
    /**
     * Fingerprint of the draft that the running preview belongs to; blank means no preview is
     * wanted, so any late result is dropped.
     */
    private var previewFingerprint = ""

    /**
     * Loading and pending recovery run as separate coroutines, so neither waits for the other.
     */
    init {
        refresh()
        viewModelScope.launch {
            recoverPendingPlacement()
        }
    }

    private suspend fun recoverPendingPlacement() {
        val recovered = repository.recoverPlacement().getOrNull()
        // Adopts an unresolved placement that the server reports under an id other than the saved
        // one; a failed recovery call yields null and changes nothing.
        if (recovered?.unresolved == true && recovered.clientIntentId != _state.value.pendingIntentId) {
            rememberPending(recovered.clientIntentId)
        }
        if (_state.value.pendingIntentId != null) {
            pollPending(delaySeconds = 1)
        }
    }

    fun refresh() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, loadError = null) }
            // A failed market load ends loading with the error and keeps the previous markets and
            // selection.
            val markets = repository.getMarkets().getOrElse { error ->
                _state.update { it.copy(isLoading = false, loadError = error.message ?: "load_failed") }
                return@launch
            }
            // Keeps the current selection if the new list still has it, otherwise takes the first
            // market. An empty list gives null, which makes loadMarketData clear the account and
            // orders.
            val selected = _state.value.selectedMarketId.takeIf { id -> markets.any { it.marketId == id } }
                ?: markets.firstOrNull()?.marketId
            _state.update { it.copy(markets = markets, selectedMarketId = selected) }
            loadMarketData(selected)
            _state.update { it.copy(isLoading = false) }
        }
    }

    private suspend fun loadMarketData(marketId: String?) {
        if (marketId == null) {
            _state.update { it.copy(account = null, openOrders = emptyList(), historyOrders = emptyList()) }
            return
        }
        val account = repository.getAccount(marketId)
        val open = repository.listOrders("open", marketId)
        val history = repository.listOrders("history", marketId)
        // The three requests run one after another. The first failure, in the order account, open,
        // history, is shown, and full success clears an earlier loadError.
        val error = account.exceptionOrNull() ?: open.exceptionOrNull() ?: history.exceptionOrNull()
        // Drop results for a market that is no longer selected.
        if (_state.value.selectedMarketId != marketId) return
        // A part whose request failed keeps its previous value instead of being emptied.
        _state.update {
            it.copy(
                account = account.getOrNull() ?: it.account,
                openOrders = open.getOrNull()?.orders ?: it.openOrders,
                historyOrders = history.getOrNull()?.orders ?: it.historyOrders,
                loadError = error?.message,
            )
        }
    }

    fun selectMarket(marketId: String) {
        // Reselecting the current market is a no-op, so the preview survives.
        if (marketId == _state.value.selectedMarketId) return
        _state.update { it.copy(selectedMarketId = marketId) }
        invalidatePreview()
        viewModelScope.launch { loadMarketData(marketId) }
    }

    fun setSide(side: String) {
        if (side != "buy" && side != "sell") return
        _state.update { it.copy(side = side) }
        onDraftChanged()
    }

    fun setTimeInForce(timeInForce: String) {
        if (timeInForce !in ExchangeTimeInForceOptions) return
        _state.update { it.copy(timeInForce = timeInForce) }
        onDraftChanged()
    }

    fun setPrice(text: String) {
        _state.update { it.copy(priceText = text) }
        onDraftChanged()
    }

    fun setAmount(text: String) {
        _state.update { it.copy(amountText = text) }
        onDraftChanged()
    }

    fun showHistory(show: Boolean) {
        _state.update { it.copy(showHistory = show) }
    }

    fun clearMessage() {
        _state.update { it.copy(message = null, placeError = null, cancelError = null) }
    }

    private fun invalidatePreview() {
        previewJob?.cancel()
        previewFingerprint = ""
        _state.update { it.copy(preview = null, isPreviewing = false, previewError = null) }
    }

    private fun onDraftChanged() {
        // Every edit drops the old preview first, so a preview never outlives the draft it priced.
        // An incomplete or invalid draft simply stays without one.
        invalidatePreview()
        val state = _state.value
        val marketId = state.selectedMarketId ?: return
        val price = normalizeExchangeDecimal(state.priceText) ?: return
        val amount = normalizeExchangeDecimal(state.amountText) ?: return
        val fingerprint = IntentFingerprint.of(
            marketId,
            state.side,
            state.timeInForce,
            IntentFingerprint.amount(amount),
            IntentFingerprint.amount(price),
        )
        previewFingerprint = fingerprint
        // Each edit cancels the earlier job through invalidatePreview, so only an edit followed by
        // 600 ms of quiet reaches the repository. Each request carries fresh random intent and
        // idempotency ids.
        previewJob = viewModelScope.launch {
            delay(PREVIEW_DEBOUNCE_MS)
            _state.update { it.copy(isPreviewing = true, previewError = null) }
            val result = repository.previewOrder(
                marketId = marketId,
                side = state.side,
                timeInForce = state.timeInForce,
                quantity = amount,
                limitPrice = price,
                clientIntentId = UUID.randomUUID().toString(),
                idempotencyKey = "android-exchange-preview-${UUID.randomUUID()}",
            )
            // A later edit or invalidation has replaced or blanked previewFingerprint, so a result
            // for an outdated draft is discarded.
            if (previewFingerprint != fingerprint) return@launch
            // The server refuses previews while an earlier placement is unresolved. When no intent
            // is known locally, recovery adopts it and starts polling, and the error stays in
            // previewError for resumeBlockedPreview.
            if (
                result.exceptionOrNull()?.message == "exchange_attempt_pending" &&
                _state.value.pendingIntentId == null
            ) {
                recoverPendingPlacement()
            }
            val preview = result.getOrNull()
            _state.update {
                // The first matching case wins: a failed call shows its message, a rejected
                // preview its reason code, and an accepted but non-executable one its reason or
                // order_placement_not_available. The preview object is stored even when an error
                // is shown.
                val error = when {
                    preview == null -> result.exceptionOrNull()?.message ?: "preview_failed"
                    !preview.accepted -> preview.reasonCode.ifBlank { "rejected" }
                    !preview.executionSupported -> preview.reasonCode.ifBlank { "order_placement_not_available" }
                    else -> null
                }
                it.copy(isPreviewing = false, preview = preview, previewError = error)
            }
        }
    }

    fun placeOrder() {
        val state = _state.value
        val preview = state.preview ?: return
        // isPlacing is set before the coroutine starts, so canPlace also blocks a second tap.
        if (!state.canPlace) return
        // The key fingerprint comes from the preview's client intent id and preview id, so
        // retrying the same preview presents the same fingerprint.
        val idempotencyKey = placeKey.keyFor(IntentFingerprint.of(preview.clientIntentId, preview.previewId))
        _state.update { it.copy(isPlacing = true, placeError = null) }
        viewModelScope.launch {
            try {
                val result = repository.placeOrder(
                    clientIntentId = preview.clientIntentId,
                    previewId = preview.previewId,
                    previewDigest = preview.previewDigest,
                    idempotencyKey = idempotencyKey,
                )
                val error = result.exceptionOrNull()
                if (result.isSuccess) {
                    // Only a definite success completes the key, clears the draft texts and
                    // reloads the market.
                    placeKey.complete(idempotencyKey)
                    invalidatePreview()
                    _state.update {
                        it.copy(
                            isPlacing = false,
                            priceText = "",
                            amountText = "",
                            message = "exchange_order_placed",
                        )
                    }
                    loadMarketData(_state.value.selectedMarketId)
                } else if (MutationOutcome.isUnknown(error)) {
                    placeKey.markOutcomeUnknown(idempotencyKey)
                    rememberPending(preview.clientIntentId)
                    invalidatePreview()
                    _state.update {
                        it.copy(
                            isPlacing = false,
                            placeError = "operation_outcome_unknown",
                        )
                    }
                    pollPending(delaySeconds = 1)
                } else {
                    // A definite failure discards the preview, so placing again needs a new
                    // preview, which a draft edit starts.
                    invalidatePreview()
                    _state.update { it.copy(isPlacing = false, placeError = error?.message ?: "place_failed") }
                }
            } catch (cancelled: CancellationException) {
                // Rethrown so coroutine cancellation still works; on the JVM this is the coroutine
                // cancellation type.
                throw cancelled
            } catch (error: Exception) {
                // An unexpected exception only clears isPlacing and shows its message; no key
                // method is called.
                _state.update { it.copy(isPlacing = false, placeError = error.message ?: "place_failed") }
            }
        }
    }

    private fun rememberPending(clientIntentId: String?) {
        // A null or blank id clears the saved entry and the state together, keeping both in step.
        if (clientIntentId.isNullOrBlank()) {
            savedStateHandle.remove<String>(PENDING_INTENT_KEY)
        } else {
            savedStateHandle[PENDING_INTENT_KEY] = clientIntentId
        }
        _state.update { it.copy(pendingIntentId = clientIntentId?.takeIf { id -> id.isNotBlank() }) }
    }

    private fun pollPending(delaySeconds: Int) {
        pendingJob?.cancel()
        // With nothing pending no loop starts. The id is captured so the loop ends once it is
        // cleared or replaced.
        val pending = _state.value.pendingIntentId ?: return
        pendingJob = viewModelScope.launch {
            var delaySec = delaySeconds.coerceAtLeast(1)
            var attempt = 0
            while (_state.value.pendingIntentId == pending) {
                delay(delaySec * 1000L)
                val status = repository.lookupIntent(pending).getOrNull()
                // The pending id may have changed during the lookup, so a stale answer is ignored.
                if (_state.value.pendingIntentId != pending) return@launch
                when {
                    // An order record means the placement happened, and kind none with state
                    // not_found means it did not. Either result clears the pending id, reports it,
                    // retries a blocked preview and reloads.
                    status?.kind == "order" -> {
                        rememberPending(null)
                        _state.update { it.copy(message = "exchange_order_placed", placeError = null) }
                        resumeBlockedPreview()
                        loadMarketData(_state.value.selectedMarketId)
                        return@launch
                    }
                    status?.kind == "none" && status.state == "not_found" -> {
                        rememberPending(null)
                        _state.update { it.copy(message = "exchange_order_not_placed", placeError = null) }
                        resumeBlockedPreview()
                        loadMarketData(_state.value.selectedMarketId)
                        return@launch
                    }
                    else -> {
                        // Any other answer, including a failed lookup, waits again. For example,
                        // retryAfterSec 5 gives 5 s, none gives 2 s, and 90 is capped at 30 s;
                        // from the 21st attempt every wait is 30 s.
                        attempt += 1
                        // Follow the server's retry hint for the first lookups, then back off to the maximum.
                        delaySec = (if (attempt <= 20) maxOf(2, status?.retryAfterSec ?: 0) else MAX_LOOKUP_WAIT_SECONDS)
                            .coerceAtMost(MAX_LOOKUP_WAIT_SECONDS)
                    }
                }
            }
        }
    }

    /** Repeat a preview deferred by an in-flight placement once placement resolves. */
    private fun resumeBlockedPreview() {
        // Only a preview blocked by the pending attempt is rerun; other preview errors wait for
        // the next edit.
        if (_state.value.previewError == "exchange_attempt_pending") onDraftChanged()
    }

    fun cancelOrder(orderId: String) {
        val state = _state.value
        // Only one cancel runs at a time, and only for an order in the open list that is not
        // already being cancelled.
        if (state.cancellingOrderId != null) return
        val order = state.openOrders.firstOrNull { it.orderId == orderId } ?: return
        if (order.cancelPending || order.status == "cancel_requested") return
        // Both keys are derived from the order id, so repeating a cancel of one order presents the
        // same fingerprint.
        val intentKey = cancelIntent.keyFor(orderId)
        val idempotencyKey = cancelKey.keyFor(orderId)
        _state.update { it.copy(cancellingOrderId = orderId, cancelError = null) }
        viewModelScope.launch {
            val result = repository.cancelOrder(
                orderId = orderId,
                clientIntentId = intentKey,
                idempotencyKey = idempotencyKey,
            )
            val error = result.exceptionOrNull()
            // Success completes both keys and reloads, so the list shows the new status.
            if (result.isSuccess) {
                cancelIntent.complete(intentKey)
                cancelKey.complete(idempotencyKey)
                _state.update { it.copy(cancellingOrderId = null, message = "exchange_cancel_requested") }
                loadMarketData(_state.value.selectedMarketId)
            } else {
                // An unknown outcome marks only the idempotency key. Either failure clears
                // cancellingOrderId, so another cancel can start.
                if (MutationOutcome.isUnknown(error)) {
                    cancelKey.markOutcomeUnknown(idempotencyKey)
                }
                _state.update {
                    it.copy(
                        cancellingOrderId = null,
                        cancelError = if (MutationOutcome.isUnknown(error)) {
                            "operation_outcome_unknown"
                        } else {
                            error?.message ?: "cancel_failed"
                        },
                    )
                }
            }
        }
    }

    private companion object {
        /**
         * Saved-state key for the unresolved placement's client intent id.
         */
        const val PENDING_INTENT_KEY = "kb3785.exchange_orders.pending_intent"
        const val PREVIEW_DEBOUNCE_MS = 600L
        /**
         * Upper bound in seconds for each wait between intent lookups.
         */
        const val MAX_LOOKUP_WAIT_SECONDS = 30
    }
}
