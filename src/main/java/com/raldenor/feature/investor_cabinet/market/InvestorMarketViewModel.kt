/*
 * Runs an investor market screen by loading open listings, the user's own listings and the user's
 * purchases into one state flow, and by sending buy, create-listing and cancel requests. Buy and
 * create requests carry a key from an IntentIdempotencyKey backed by the SavedStateHandle. A
 * failure whose outcome is unknown marks that key as unknown. A later buy with the same arguments
 * then shows a confirmation prompt and reloads purchases instead of sending. If that reload lists
 * the bought listing, settleIfPurchased completes the key and reports success; otherwise the user
 * must confirm before the request is resent.
 */
package com.raldenor.feature.investor_cabinet.market

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.idempotency.IntentFingerprint
import com.raldenor.core.data.idempotency.IntentIdempotencyKey
import com.raldenor.core.data.idempotency.MutationOutcome
import com.raldenor.core.data.repository.InvestorCabinetRepository
import com.raldenor.core.network.model.response.investor.MarketListingResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class InvestorMarketViewModel @Inject constructor(
    private val repository: InvestorCabinetRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Pairs the key sent with a buy and the listing it targeted, so a later purchases reload can
     * match the listing id against the results.
     */
    private class PendingMarketBuy(val key: String, val listingId: String)

    private val _state = MutableStateFlow(InvestorMarketState())
    val state: StateFlow<InvestorMarketState> = _state.asStateFlow()

    /**
     * The two key holders get different names, so buy keys and listing keys are tracked apart in
     * the same SavedStateHandle.
     */
    private val buyListingKey = IntentIdempotencyKey(savedStateHandle, "investor_market_buy")
    private val createListingKey = IntentIdempotencyKey(savedStateHandle, "investor_market_list")
    /**
     * Set just before each buy request and cleared on success or settlement; after an unknown
     * outcome it stays set so settleIfPurchased can still match it.
     */
    private var pendingBuy: PendingMarketBuy? = null
    /**
     * Holds the purchases reload started by the confirmation path; its isActive check keeps
     * repeated taps from starting parallel checks.
     */
    private var unconfirmedCheck: Job? = null
    /**
     * Kept so a newer hint request or clearPriceHint can cancel an older one before its response
     * overwrites the hint.
     */
    private var priceHintJob: Job? = null

    /**
     * The three loads run in separate coroutines, so their order of completion is not fixed and
     * each sets only its own fields.
     */
    init {
        loadListings()
        loadMyListings()
        loadPurchases()
    }

    fun selectTab(tab: InvestorMarketTab) {
        _state.update { it.copy(activeTab = tab) }
    }

    fun loadListings() {
        viewModelScope.launch {
            _state.update { it.copy(isListingsLoading = true, listingsError = null) }
            try {
                // A failure stores error.message; when that message is null, listingsError stays
                // null after loading ends.
                repository.getMarketListings().fold(
                    onSuccess = { listings ->
                        _state.update { it.copy(listings = listings, isListingsLoading = false) }
                    },
                    onFailure = { error ->
                        _state.update { it.copy(isListingsLoading = false, listingsError = error.message) }
                    },
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled scope ends the coroutine instead of
                // being shown as a load error.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isListingsLoading = false, listingsError = e.message) }
            }
        }
    }

    fun loadMyListings() {
        viewModelScope.launch {
            _state.update { it.copy(isMyListingsLoading = true, myListingsError = null) }
            try {
                repository.getMyMarketListings().fold(
                    onSuccess = { listings ->
                        _state.update { it.copy(myListings = listings, isMyListingsLoading = false) }
                    },
                    onFailure = { error ->
                        _state.update { it.copy(isMyListingsLoading = false, myListingsError = error.message) }
                    },
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isMyListingsLoading = false, myListingsError = e.message) }
            }
        }
    }

    fun loadPurchases() {
        viewModelScope.launch {
            fetchPurchases()
        }
    }

    /**
     * Suspending, so the confirmation check can await it and clear its flag in a finally block;
     * every successful reload also tries to settle a pending buy.
     */
    private suspend fun fetchPurchases() {
        _state.update { it.copy(isPurchasesLoading = true, purchasesError = null) }
        try {
            repository.getMyPurchases().fold(
                onSuccess = { purchases ->
                    _state.update { it.copy(purchases = purchases, isPurchasesLoading = false) }
                    settleIfPurchased(purchases)
                },
                onFailure = { error ->
                    _state.update { it.copy(isPurchasesLoading = false, purchasesError = error.message) }
                },
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _state.update { it.copy(isPurchasesLoading = false, purchasesError = e.message) }
        }
    }

    fun buyListing(listingId: String, paymentCurrency: String) {
        submitBuy(listingId, paymentCurrency, confirmUnknown = false)
    }

    /**
     * While the purchases check runs, the confirm is ignored, so the check gets a chance to settle
     * the buy before anything is resent.
     */
    fun confirmUnconfirmedRetry() {
        if (_state.value.isCheckingUnconfirmed) return // check already in flight
        val retry = _state.value.unconfirmedRetry ?: return
        _state.update { it.copy(unconfirmedRetry = null) }
        submitBuy(retry.listingId, retry.paymentCurrency, confirmUnknown = true)
    }

    fun dismissUnconfirmedRetry() {
        _state.update { it.copy(unconfirmedRetry = null) }
    }

    /**
     * Example: buying L1 fails with an unknown outcome, so its key is marked unknown. The next buy
     * of L1 in the same currency finds retry true and only shows the prompt. Confirming calls this
     * again with confirmUnknown true, which sends the request.
     */
    private fun submitBuy(listingId: String, paymentCurrency: String, confirmUnknown: Boolean) {
        // Drops taps while a buy request is running; the confirmation check does not set isBuying.
        if (_state.value.isBuying) return
        val fingerprint = IntentFingerprint.of(listingId, paymentCurrency)
        val key = buyListingKey.keyFor(fingerprint)
        val retry = buyListingKey.isOutcomeUnknown(key)
        if (retry && !confirmUnknown) {
            // Ask the user to confirm, while checking whether the earlier attempt already went through.
            _state.update {
                it.copy(
                    unconfirmedRetry = MarketBuyRetry(listingId, paymentCurrency),
                    isCheckingUnconfirmed = true,
                )
            }
            // A check already running is reused; later taps only refresh the prompt data.
            if (unconfirmedCheck?.isActive != true) {
                unconfirmedCheck = viewModelScope.launch {
                    try {
                        fetchPurchases()
                    } finally {
                        _state.update { it.copy(isCheckingUnconfirmed = false) }
                    }
                }
            }
            return
        }
        // Recorded before the request, so a purchases reload that finishes later can still settle
        // this key.
        pendingBuy = PendingMarketBuy(key, listingId)
        _state.update { it.copy(isBuying = true, actionError = null, unconfirmedRetry = null) }
        viewModelScope.launch {
            try {
                repository.buyListing(listingId, paymentCurrency, key)
                    .onSuccess {
                        buyListingKey.complete(key)
                        pendingBuy = null
                        _state.update { it.copy(isBuying = false, actionSuccess = "purchased") }
                        loadListings()
                        loadMyListings()
                        loadPurchases()
                    }
                    .onFailure { error ->
                        when {
                            // When retry is true, any failure counts as unknown, because a failed
                            // resend does not show whether the earlier attempt went through.
                            MutationOutcome.isUnknown(error) || retry ->
                            {
                                buyListingKey.markOutcomeUnknown(key)
                                _state.update {
                                    it.copy(isBuying = false, actionError = "operation_outcome_unknown")
                                }
                                // The purchases reload may call settleIfPurchased and replace this
                                // error with success.
                                loadListings()
                                loadPurchases()
                            }
                            else -> _state.update {
                                // A definitive failure neither completes nor marks the key.
                                it.copy(isBuying = false, actionError = definitiveError(error))
                            }
                        }
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Thrown exceptions reset isBuying and leave the key as it was.
                _state.update { it.copy(isBuying = false, actionError = e.message) }
            }
        }
    }

    /**
     * Requests the code reports as never sent map to "request_not_sent"; anything else yields the
     * message, which may be null.
     */
    private fun definitiveError(error: Throwable?): String? =
        if (MutationOutcome.isNotSent(error)) "request_not_sent" else error?.message

    // Settles the unknown-outcome key of the pending buy once the listing
    // shows up among the user's purchases.
    private fun settleIfPurchased(purchases: List<MarketListingResponse>) {
        // Settles only when a buy is pending, its key is still marked unknown, and the purchases
        // contain its listing. Example: a pending L1 with purchases [L7, L1] completes the key.
        val pending = pendingBuy ?: return
        if (!buyListingKey.isOutcomeUnknown(pending.key)) return
        if (purchases.none { it.id == pending.listingId }) return
        buyListingKey.complete(pending.key)
        pendingBuy = null
        // The prompt is cleared as well, so a confirmation can no longer resend an order that is
        // already bought.
        _state.update { it.copy(actionError = null, actionSuccess = "purchased", unconfirmedRetry = null) }
        loadListings()
    }

    /**
     * Follows the buy flow without the confirmation step. The price is part of the fingerprint, so
     * listing the same position at another price builds a different fingerprint.
     */
    fun createListing(positionId: String, priceUsd: Double, currency: String = "USDT-BSC") {
        if (_state.value.isListing) return
        val fingerprint = IntentFingerprint.of(positionId, priceUsd, currency)
        val key = createListingKey.keyFor(fingerprint)
        val retry = createListingKey.isOutcomeUnknown(key)
        _state.update { it.copy(isListing = true, actionError = null) }
        viewModelScope.launch {
            try {
                repository.createListing(positionId, priceUsd, currency, key)
                    .onSuccess {
                        createListingKey.complete(key)
                        _state.update { it.copy(isListing = false, actionSuccess = "listed") }
                        loadMyListings()
                    }
                    .onFailure { error ->
                        when {
                            MutationOutcome.isUnknown(error) || retry -> {
                                createListingKey.markOutcomeUnknown(key)
                                _state.update {
                                    it.copy(isListing = false, actionError = "operation_outcome_unknown")
                                }
                                // No reload here settles the key, so it stays marked unknown until
                                // a later call with the same fingerprint succeeds.
                                loadMyListings()
                            }
                            else -> _state.update {
                                it.copy(isListing = false, actionError = definitiveError(error))
                            }
                        }
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isListing = false, actionError = e.message) }
            }
        }
    }

    /** Loads (or clears) the suggested listing price for the listing form. */
    fun loadPriceHint(positionId: String) {
        // The older request is cancelled even for a blank id, so its late result cannot refill a
        // cleared hint.
        priceHintJob?.cancel()
        if (positionId.isBlank()) {
            _state.update { it.copy(sellPriceHint = null, isPriceHintLoading = false) }
            return
        }
        priceHintJob = viewModelScope.launch {
            _state.update { it.copy(isPriceHintLoading = true) }
            try {
                repository.getMarketPriceHint(positionId).fold(
                    onSuccess = { hint ->
                        _state.update { it.copy(sellPriceHint = hint, isPriceHintLoading = false) }
                    },
                    onFailure = {
                        // Failures show no error; the hint is just cleared.
                        _state.update { it.copy(sellPriceHint = null, isPriceHintLoading = false) }
                    },
                )
            } catch (e: CancellationException) {
                // A job cancelled by a newer call leaves the loading flag alone; the newer call
                // sets it.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(sellPriceHint = null, isPriceHintLoading = false) }
            }
        }
    }

    /**
     * Sends no idempotency key and has no settle step; a failure shows error.message directly.
     */
    fun cancelListing(listingId: String) {
        viewModelScope.launch {
            _state.update { it.copy(isCancelling = true, actionError = null) }
            try {
                repository.cancelListing(listingId).fold(
                    onSuccess = {
                        _state.update { it.copy(isCancelling = false, actionSuccess = "cancelled") }
                        loadMyListings()
                    },
                    onFailure = { error ->
                        _state.update { it.copy(isCancelling = false, actionError = error.message) }
                    },
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isCancelling = false, actionError = e.message) }
            }
        }
    }

    /**
     * The unconfirmed-retry prompt is separate and is closed only by dismissUnconfirmedRetry, a
     * confirm or a settlement.
     */
    fun dismissMessage() {
        _state.update { it.copy(actionError = null, actionSuccess = null) }
    }

    /**
     * Cancelling first stops a running request from writing a hint after it is cleared.
     */
    fun clearPriceHint() {
        priceHintJob?.cancel()
        _state.update { it.copy(sellPriceHint = null, isPriceHintLoading = false) }
    }
}
