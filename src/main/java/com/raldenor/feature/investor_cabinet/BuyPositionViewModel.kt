/*
 * Drives the investor buy-position screen: pricing and wallet balances load at start, each input
 * change makes a local cost estimate and then asks the repository for a server preview, and
 * confirmation sends the purchase with the previewed amounts as ceilings. Previews and purchases
 * are tied to a fingerprint of stake text, years and currency, and purchases take their
 * idempotency key from purchaseKey. Ceilings stay in savedStateHandle until an outcome is final.
 * After an unknown outcome the key is kept, a dashboard refresh looks for the new position, and
 * sending the same key again needs a second, explicit confirmation.
 */
package com.raldenor.feature.investor_cabinet

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.idempotency.IntentFingerprint
import com.raldenor.core.data.idempotency.IntentIdempotencyKey
import com.raldenor.core.data.idempotency.MutationOutcome
import com.raldenor.core.data.repository.InvestorCabinetRepository
import com.raldenor.core.data.repository.InvestorPurchaseRefusedException
import com.raldenor.core.network.model.response.investor.InvestorPositionDto
import com.raldenor.core.network.model.response.investor.InvestorPricingResponse
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

const val BUY_PREVIEW_REQUIRED = "investor_buy_preview_required"

const val BUY_PREVIEW_UNAVAILABLE = "investor_buy_preview_unavailable"

/**
 * Refusal codes shown to the user unchanged; a preview refusal with any other code becomes the
 * preview-unavailable code, and a purchase refusal with another code shows the exception message
 * instead.
 */
val BUY_KNOWN_CODES = setOf(
    "below_minimum",
    "minimum_investment",
    "allocation_exceeded",
    "insufficient_balance",
    "insufficient_pnode_gas",
    "preview_incomplete",
    "price_changed",
    "unsupported_currency",
    "price_unavailable",
    "purchase_unavailable",
    BUY_PREVIEW_REQUIRED,
    BUY_PREVIEW_UNAVAILABLE,
)

@HiltViewModel
class BuyPositionViewModel @Inject constructor(
    private val repository: InvestorCabinetRepository,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    // Positions captured before the latest send, used to recognise the purchase after an unknown
    // outcome; null when the snapshot failed or timed out, and held only in memory, unlike the
    // ceilings.
    private var pendingPurchase: PendingPurchase? = null

    private companion object {
        // SavedStateHandle keys for the spend limits approved by the visible
        // preview.
        const val CEILINGS_KEY = "kb3897.investor_buy_position.ceilings_key"
        const val CEILINGS_PAYMENT = "kb3897.investor_buy_position.max_payment_amount"
        const val CEILINGS_GAS = "kb3897.investor_buy_position.max_pnode_gas_base"

        /** Time limit for the positions snapshot taken before a purchase. */
        const val SNAPSHOT_TIMEOUT_MS = 3_000L
    }

    private val _state = MutableStateFlow(BuyPositionState())
    /** UI-facing state: pricing, cost preview and lifecycle flags. */
    val state: StateFlow<BuyPositionState> = _state.asStateFlow()

    // Idempotency key store backed by savedStateHandle under the investor_buy_position scope;
    // submitPurchase asks it for each fingerprint's key and marks that key as unknown or complete.
    private val purchaseKey = IntentIdempotencyKey(savedStateHandle, "investor_buy_position")

    /**
     * Identity of the stake / duration / currency combination the previewed cost
     * belongs to. A response is applied only while it still matches, so a slow
     * preview for a superseded selection cannot overwrite the quote for the
     * current one.
     */
    private var previewFingerprint: String = ""

    private var previewJob: Job? = null

    /** Check launched when a prior send outcome was unknown; at most one runs at a time. */
    private var unconfirmedCheck: Job? = null

    // Both loads run in parallel and each calls recalculate on success; the local estimate waits
    // for pricing, and the default currency can change once balances arrive.
    init {
        loadPricing()
        loadWalletBalances()
    }

    private fun loadPricing() {
        _state.update { it.copy(isLoading = true) }
        viewModelScope.launch {
            repository.getPricing()
                .onSuccess { pricing ->
                    _state.update { it.copy(isLoading = false, pricing = pricing) }
                    recalculate()
                }
                .onFailure { error ->
                    _state.update { it.copy(isLoading = false, error = error.message) }
                }
        }
    }

    private fun loadWalletBalances() {
        _state.update { it.copy(isLoadingBalances = true) }
        viewModelScope.launch {
            repository.getDashboard()
                .onSuccess { dashboard ->
                    val balances = dashboard?.safeBalances.orEmpty()
                    // Picks the currency with the largest positive USD value, e.g. balances worth
                    // 10 and 50 USD select the second; with no positive balance the current
                    // selection stays.
                    val defaultCurrency = balances
                        .filter { it.usdValue > 0 }
                        .maxByOrNull { it.usdValue }?.currency
                        ?: _state.value.selectedCurrency
                    _state.update {
                        it.copy(
                            isLoadingBalances = false,
                            walletBalances = balances,
                            selectedCurrency = defaultCurrency,
                        )
                    }
                    recalculate()
                }
                .onFailure {
                    // Balances stay empty on failure, but the flag is cleared so canPurchase is
                    // not blocked for good.
                    _state.update { state -> state.copy(isLoadingBalances = false) }
                }
        }
    }

    fun setYears(years: Int) {
        val old = _state.value
        val amount = old.inputAmountUsd
        // When the stake came from a USD amount, the percentage is recomputed for the new duration
        // so the amount stays fixed; otherwise the percentage is kept and the cost changes.
        // Without pricing the old text is kept.
        val nextPercent = if (amount != null) {
            old.pricing?.let { calculateSharePercentTextForAmount(amount, years, it) } ?: old.sharePercentText
        } else {
            old.sharePercentText
        }
        _state.update { it.copy(selectedYears = years, sharePercentText = nextPercent) }
        recalculate()
    }

    fun setSharePercent(text: String) {
        // Stake input: optional decimal with up to 4 places.
        if (text.isNotEmpty() && !Regex("^\\d*\\.?\\d{0,4}$").matches(text)) return
        // The regex accepts 12, 12., .5 and 1.2345 and ignores 1.23456 or -1. Typing a percentage
        // clears inputAmountUsd, so cost follows the percentage again.
        _state.update { it.copy(sharePercentText = text, inputAmountUsd = null) }
        recalculate()
    }

    fun setAmountUsd(amountUsd: Double) {
        val pricing = _state.value.pricing ?: return
        val percent = calculateSharePercentTextForAmount(amountUsd, _state.value.selectedYears, pricing)
        _state.update { it.copy(sharePercentText = percent, inputAmountUsd = amountUsd) }
        recalculate()
    }

    fun setCurrency(currency: String) {
        // Clearing inputAmountUsd makes the cost follow the current percentage rather than the
        // typed amount.
        _state.update { it.copy(selectedCurrency = currency, inputAmountUsd = null) }
        recalculate()
    }

    fun showConfirm() {
        _state.update { it.copy(showConfirmDialog = true) }
    }

    fun dismissConfirm() {
        _state.update { it.copy(showConfirmDialog = false) }
    }

    fun clearError() {
        _state.update { it.copy(error = null) }
    }

    /** Re-fetch pricing after an error. */
    fun retry() {
        _state.update { it.copy(error = null) }
        loadPricing()
    }

    // Inverts the cost formula: percent = amount / (baseRateUsd × multiplier). With 500 USD, base
    // rate 1000 and multiplier 1.25 this gives "0.4000". A duration without a multiplier counts as
    // 1.0; a non-positive rate or multiplier returns an empty string, which clears the preview.
    private fun calculateSharePercentTextForAmount(
        amountUsd: Double,
        years: Int,
        pricing: InvestorPricingResponse,
    ): String {
        val multiplier = (pricing.safeMultipliers.firstOrNull { it.years == years }?.multiplier ?: 1.0)
        if (pricing.baseRateUsd <= 0.0 || multiplier <= 0.0) return ""
        return "%.4f".format(Locale.US, amountUsd / (pricing.baseRateUsd * multiplier))
    }

    private fun recalculate() {
        estimateLocally()
        requestPreview()
    }

    // A typed USD amount wins over the formula, e.g. 0.4 × 1000 × 1.25 = 500 USD. Crypto cost
    // divides by the unit price taken from the wallet entry: 4 units worth 200 USD give 50 USD per
    // unit, so 500 USD costs 10 units. With no balance or no positive USD value the crypto cost
    // equals the USD cost.
    private fun estimateLocally() {
        val state = _state.value
        val pricing = state.pricing ?: return
        val sharePercent = state.sharePercentText?.toDoubleOrNull() ?: 0.0
        // An empty, unparsable or non-positive stake zeroes both costs but leaves
        // selectedCurrencyBalance unchanged.
        if (sharePercent <= 0) {
            _state.update { it.copy(calculatedCostUsd = 0.0, calculatedCostCrypto = 0.0) }
            return
        }
        val multiplier = pricing.safeMultipliers
            .firstOrNull { it.years == state.selectedYears }?.multiplier ?: 1.0
        val costUsd = state.inputAmountUsd ?: (sharePercent * pricing.baseRateUsd * multiplier)
        val balance = state.walletBalances.firstOrNull {
            it.currency.equals(state.selectedCurrency, true)
        }
        val balanceAmount = balance?.amount ?: 0.0
        val rate = balance?.usdValue?.takeIf { it > 0 }
        val cryptoCost = if (balanceAmount > 0 && rate != null) {
            costUsd / (rate / balanceAmount)
        } else costUsd
        _state.update {
            it.copy(calculatedCostUsd = costUsd, calculatedCostCrypto = cryptoCost, selectedCurrencyBalance = balanceAmount)
        }
    }

    fun refreshPreview() {
        requestPreview()
    }

    private fun requestPreview() {
        // The old job is cancelled and previewFingerprint replaced before any early return, so an
        // older response cannot land after a later input change, even one that clears the stake.
        previewJob?.cancel()
        val state = _state.value
        val sharePercent = state.sharePercentText?.toDoubleOrNull()
        // Nothing to quote while there is no pricing or the stake is not a real
        // positive value: no request is sent.
        if (state.pricing == null || sharePercent == null || sharePercent <= 0.0) {
            previewFingerprint = ""
            _state.update {
                it.copy(
                    preview = null,
                    isPreviewing = false,
                    previewError = null,
                )
            }
            return
        }
        val years = state.selectedYears
        val currency = state.selectedCurrency
        // Built from the raw stake text, years and currency in the same way submitPurchase builds
        // its key fingerprint.
        val fingerprint = IntentFingerprint.of(
            IntentFingerprint.amount(state.sharePercentText),
            years,
            currency,
        )
        previewFingerprint = fingerprint
        // The old preview is dropped at once, so canPurchase stays false until the quote for the
        // new selection arrives.
        _state.update {
            it.copy(
                preview = null,
                isPreviewing = true,
                previewError = null,
            )
        }
        previewJob = viewModelScope.launch {
            val result = repository.previewBuyPosition(sharePercent, years, currency)
            if (previewFingerprint != fingerprint) return@launch // superseded mid-flight
            result.onSuccess { preview ->
                _state.update {
                    it.copy(
                        preview = preview,
                        isPreviewing = false,
                        previewError = null,
                    )
                }
            }.onFailure { error ->
                _state.update {
                    it.copy(
                        preview = null,
                        isPreviewing = false,
                        previewError = (error as? InvestorPurchaseRefusedException)
                            ?.code
                            ?.takeIf { code -> code in BUY_KNOWN_CODES }
                            ?: "investor_buy_preview_unavailable",
                    )
                }
            }
        }
    }

    /**
     * Submit the purchase with the previewed payment amount as the debit
     * ceiling. While the previous send of the same combination has an
     * **unknown** outcome the same key is re-submitted only after an
     * explicit confirmation.
     */
    fun confirmPurchase() {
        submitPurchase(retryConfirmed = false)
    }

    /** Confirms the same-key retry after an unknown outcome. */
    fun confirmUnconfirmedRetry() {
        if (_state.value.isCheckingUnconfirmed) return // the check must finish first
        _state.update { it.copy(showUnconfirmedRetryDialog = false) }
        submitPurchase(retryConfirmed = true)
    }

    /** Closes the retry prompt without sending; the key is kept. */
    fun dismissUnconfirmedRetry() {
        _state.update { it.copy(showUnconfirmedRetryDialog = false) }
    }

    // Order matters: the unknown-outcome check runs first so a second tap cannot resend silently,
    // then ceilings are chosen and stored before the request, and the result decides whether the
    // key is completed, kept as unknown, or its ceilings dropped.
    private fun submitPurchase(retryConfirmed: Boolean) {
        val current = _state.value
        if (current.isPurchasing) return
        val sharePercent = current.sharePercentText?.toDoubleOrNull() ?: return
        if (sharePercent <= 0) return
        val fingerprint = IntentFingerprint.of(
            IntentFingerprint.amount(current.sharePercentText),
            current.selectedYears,
            current.selectedCurrency,
        )
        // An unchanged selection gives the same fingerprint, so a resubmission asks purchaseKey
        // for that fingerprint's key again.
        val key = purchaseKey.keyFor(fingerprint)
        val sameAttemptUnknown = purchaseKey.isOutcomeUnknown(key)
        // A known outcome retries on the normal preview path.
        if (sameAttemptUnknown && !retryConfirmed) {
            _state.update {
                it.copy(
                    showConfirmDialog = false,
                    showUnconfirmedRetryDialog = true,
                    isCheckingUnconfirmed = true,
                )
            }
            // Starts a dashboard check only if none is running; isCheckingUnconfirmed stays true
            // until it ends, even on failure, and blocks confirmUnconfirmedRetry meanwhile.
            if (unconfirmedCheck?.isActive != true) {
                unconfirmedCheck = viewModelScope.launch {
                    try {
                        refreshAfterUnknownOutcome()
                    } finally {
                        _state.update { state -> state.copy(isCheckingUnconfirmed = false) }
                    }
                }
            }
            return
        }
        // New payment_amount/key pairs require a fresh preview. The same
        // unknown-outcome key reuses the exact ceiling approved by its reviewed
        // preview.
        val ceilings = (if (sameAttemptUnknown) attemptCeilings(key) else null)
            ?: if (current.canPurchase && current.preview != null) {
                PurchaseCeilings(
                    maxPaymentAmount = current.preview.paymentAmount,
                    maxPnodeGasBase = current.preview.gasAmountBase
                        ?.takeIf { current.preview.gasEnabled && it.isNotBlank() },
                )
            } else {
                // Without a usable preview nothing is sent; the error is the preview's blocking
                // reason, else the preview error, else the preview-required code.
                _state.update {
                    it.copy(
                        showConfirmDialog = false,
                        showUnconfirmedRetryDialog = false,
                        error = current.preview?.blockingReason?.takeIf { reason -> reason.isNotBlank() }
                            ?: current.previewError
                            ?: "investor_buy_preview_required",
                    )
                }
                return
            }
        // Stored in savedStateHandle before the request so a later same-key retry reuses exactly
        // these ceilings; each final branch below removes them, while the unknown branch keeps
        // them.
        rememberAttemptCeilings(key, ceilings)
        _state.update { it.copy(showConfirmDialog = false, showUnconfirmedRetryDialog = false, isPurchasing = true) }
        viewModelScope.launch {
            // A stalled snapshot cannot hold up the purchase request.
            val confirmed = withTimeoutOrNull(SNAPSHOT_TIMEOUT_MS) {
                repository.getDashboard().getOrNull()
            }
            // The snapshot is optional: on timeout or failure pendingPurchase becomes null and the
            // purchase still goes out, but a later unknown outcome cannot then be settled from the
            // positions.
            pendingPurchase = confirmed?.let {
                PendingPurchase(
                    key = key,
                    positionsBefore = PositionsSnapshot.of(it.safePositions),
                    sharePercent = sharePercent,
                    years = current.selectedYears,
                    sentAtMillis = System.currentTimeMillis(),
                )
            }
            val result = repository.buyPosition(
                sharePercent,
                current.selectedYears,
                current.selectedCurrency,
                key,
                ceilings.maxPaymentAmount,
                ceilings.maxPnodeGasBase.orEmpty(),
            )
            val thrown = result.exceptionOrNull()
            val refused = thrown as? InvestorPurchaseRefusedException
            // Branch order matters: success and key conflict complete the key first, and the
            // unknown branch comes before the refusal branch, so on a same-key retry of an unknown
            // attempt any other failure, even a typed refusal, keeps the key unknown and its
            // ceilings stored.
            when {
                result.isSuccess -> {
                    purchaseKey.complete(key)
                    forgetAttemptCeilings()
                    pendingPurchase = null
                    _state.update {
                        it.copy(
                            isPurchasing = false,
                            purchaseSuccess = true,
                            receipt = result.getOrNull(),
                        )
                    }
                }
                // Handled like success for the key: it is completed, ceilings and snapshot are
                // dropped, and purchaseSuccess is set with no receipt.
                refused?.code == "idempotency_key_conflict" -> {
                    // The key is bound to another intent: retire it.
                    purchaseKey.complete(key)
                    forgetAttemptCeilings()
                    pendingPurchase = null
                    _state.update { it.copy(isPurchasing = false, purchaseSuccess = true) }
                }
                MutationOutcome.isUnknown(thrown) || sameAttemptUnknown -> {
                    // Outcome unknown: keep the key for an explicit same-key
                    // retry and look for evidence of the purchase.
                    purchaseKey.markOutcomeUnknown(key)
                    _state.update {
                        it.copy(isPurchasing = false, error = "operation_outcome_unknown")
                    }
                    // Runs in its own coroutine so the error shows at once; settling may later
                    // clear it and set purchaseSuccess.
                    viewModelScope.launch { refreshAfterUnknownOutcome() }
                }
                refused != null -> {
                    forgetAttemptCeilings() // final, the same ceilings may never fire on this key
                    _state.update {
                        it.copy(
                            isPurchasing = false,
                            error = refused.code?.takeIf { code ->
                                code in BUY_KNOWN_CODES
                            } ?: refused.message,
                        )
                    }
                    requestPreview() // refresh the cost for a clean next attempt
                }
                else -> {
                    // Known failure without a typed refusal: drop the ceilings
                    // and show a neutral message.
                    forgetAttemptCeilings()
                    // isNotSent marks a request that never went out; other errors show their
                    // message, which may be null.
                    val neutral = if (MutationOutcome.isNotSent(thrown)) {
                        "request_not_sent"
                    } else {
                        thrown?.message
                    }
                    _state.update {
                        it.copy(isPurchasing = false, error = neutral)
                    }
                }
            }
        }
    }

    // Returns ceilings only when they were stored for this exact key and the payment amount is
    // non-blank; a blank stored gas value, as written for a null gas ceiling, reads back as null.
    private fun attemptCeilings(key: String): PurchaseCeilings? {
        if (savedStateHandle.get<String>(CEILINGS_KEY) != key) return null
        return PurchaseCeilings(
            maxPaymentAmount = savedStateHandle.get<String>(CEILINGS_PAYMENT)?.takeIf { it.isNotBlank() }
                ?: return null,
            maxPnodeGasBase = savedStateHandle.get<String>(CEILINGS_GAS)?.takeIf { it.isNotBlank() },
        )
    }

    private fun rememberAttemptCeilings(key: String, ceilings: PurchaseCeilings) {
        savedStateHandle[CEILINGS_KEY] = key
        savedStateHandle[CEILINGS_PAYMENT] = ceilings.maxPaymentAmount
        savedStateHandle[CEILINGS_GAS] = ceilings.maxPnodeGasBase.orEmpty()
    }

    private fun forgetAttemptCeilings() {
        savedStateHandle.remove<String>(CEILINGS_KEY)
        savedStateHandle.remove<String>(CEILINGS_PAYMENT)
        savedStateHandle.remove<String>(CEILINGS_GAS)
    }

    /**
     * Refreshes balances after an unknown outcome and settles the key when the
     * purchase shows up in the positions.
     */
    internal suspend fun refreshAfterUnknownOutcome() {
        // If the dashboard cannot be fetched nothing changes: the key stays unknown and a same-key
        // retry can still be confirmed. On success recalculate also starts a fresh preview.
        val dashboard = repository.getDashboard().getOrNull() ?: return
        _state.update { it.copy(walletBalances = dashboard.safeBalances) }
        recalculate()
        settleIfPurchaseAppeared(dashboard.safePositions)
    }

    /**
     * Settles the unknown outcome as completed when the refreshed positions
     * show the pending purchase.
     */
    private fun settleIfPurchaseAppeared(current: List<InvestorPositionDto>) {
        // Needs the pre-send snapshot and a key still marked unknown; a key already completed is
        // left alone.
        val pending = pendingPurchase ?: return
        if (!purchaseKey.isOutcomeUnknown(pending.key)) return
        // A non-null result is taken as proof the purchase went through; the snapshot, stake,
        // years and the window from send time to now are passed for the match.
        PurchaseEvidence.newPositionOf(
            pending.positionsBefore,
            current,
            pending.sharePercent,
            pending.years,
            pending.sentAtMillis,
            System.currentTimeMillis(),
        ) ?: return
        purchaseKey.complete(pending.key)
        forgetAttemptCeilings()
        pendingPurchase = null
        _state.update {
            it.copy(
                showUnconfirmedRetryDialog = false,
                error = null,
                purchaseSuccess = true,
            )
        }
    }

    /** Positions captured before a submission, with its send time. */
    private class PendingPurchase(
        val key: String,
        val positionsBefore: PositionsSnapshot,
        val sharePercent: Double,
        val years: Int,
        val sentAtMillis: Long,
    )

    // Spend limits sent with a purchase: the payment amount as the preview's text, and the gas
    // base, null when no gas ceiling applies.
    private class PurchaseCeilings(
        val maxPaymentAmount: String,
        val maxPnodeGasBase: String?,
    )
}
