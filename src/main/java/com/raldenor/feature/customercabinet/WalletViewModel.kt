/*
 * Drives a wallet screen: one WalletState lives in a MutableStateFlow, and one-off messages go
 * through a buffered effects channel. Coroutines in viewModelScope load portfolio, transfer limits
 * and AMM pairs, and submit transfers and AMM add, remove and claim calls. Loads and fee previews
 * write their result only while a generation counter still matches, so an older reply cannot
 * overwrite a newer one. Transfers and AMM adds and removes build a request key from a fingerprint
 * of the form values, held in SavedStateHandle-backed slots; the key is marked unknown when the
 * server outcome is uncertain and completed on success. Top-level functions turn MoneyHub accounts
 * and AMM DTOs into display rows with labels, totals and enable flags.
 */
package com.raldenor.feature.customercabinet

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.idempotency.IntentFingerprint
import com.raldenor.core.data.idempotency.IntentIdempotencyKey
import com.raldenor.core.data.idempotency.MutationOutcome
import com.raldenor.core.data.idempotency.MutationReply
import com.raldenor.core.data.idempotency.OperationOutcomeUnknownException
import com.raldenor.core.data.integrity.UserIntegrityHelper
import com.raldenor.core.data.repository.MoneyHubRepository
import com.raldenor.core.data.repository.TransferOutcome
import com.raldenor.core.data.repository.WalletRepository
import com.raldenor.core.network.api.AmmAddLiquidityRequest
import com.raldenor.core.network.api.AmmApi
import com.raldenor.core.network.api.AmmClaimFeesRequest
import com.raldenor.core.network.api.AmmOperationResponse
import com.raldenor.core.network.api.AmmPairDto
import com.raldenor.core.network.api.AmmRemoveLiquidityRequest
import com.raldenor.core.network.api.AmmSwapQuoteResponse
import com.raldenor.core.network.api.MessagingApi
import com.raldenor.core.network.api.MoneyHubResponse
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Response

/**
 * Hilt injects the repositories and APIs. The SavedStateHandle is used only as the store handed to
 * IntentIdempotencyKey, both for the transfer slot and for the per-pair AMM slots.
 */
@HiltViewModel
class WalletViewModel @Inject constructor(
    internal val walletRepository: WalletRepository,
    internal val moneyHubRepository: MoneyHubRepository,
    private val messagingApi: MessagingApi,
    internal val ammApi: AmmApi,
    private val userIntegrityHelper: UserIntegrityHelper,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Internal rather than private, so code in the same module can read and update it. Every
     * change goes through update, so overlapping coroutines each apply their edit to the latest
     * state.
     */
    internal val _state = MutableStateFlow(WalletState())
    val state: StateFlow<WalletState> = _state.asStateFlow()

    /**
     * BUFFERED lets senders emit without suspending while no collector is active, until the buffer
     * fills. receiveAsFlow hands each effect to a single collector, so each message is consumed
     * once.
     */
    private val _effects = Channel<WalletEffect>(Channel.BUFFERED)
    val effects: Flow<WalletEffect> = _effects.receiveAsFlow()

    // Form values of the transfer being submitted, restored when the dialog is reopened.
    private var inFlightTransfer: TransferDraft? = null
    /**
     * The pending debounced recipient search. Every target edit cancels it and replaces it, so
     * only the latest query reaches the server.
     */
    private var searchJob: Job? = null
    /**
     * The running transfer submission. isTransferInFlight reads it, and showTransfer uses it to
     * decide whether to refill the dialog from inFlightTransfer.
     */
    private var transferJob: Job? = null
    /**
     * Single saved slot for transfers. Keys are derived per intent from target, amount and asset,
     * so different transfers get different keys from the same slot.
     */
    private val transferKey = IntentIdempotencyKey(savedStateHandle, "wallet_transfer")
    /**
     * Kept as a field because ammAddKey and ammRemoveKey build their slots on demand, long after
     * construction, from whatever pair id is selected.
     */
    private val ammKeyState = savedStateHandle
    /**
     * Bumped at the start of each loadAmmLiquidity. A run writes only if the counter still equals
     * its own number. With overlapping loads numbered 3 and 4, a late reply from run 3 is dropped.
     */
    private val ammLoadGeneration = AtomicInteger(0)
    /**
     * Same scheme for fee previews. Any newer amount or asset change invalidates the previews
     * still in flight.
     */
    private val feePreviewGeneration = AtomicInteger(0)

    /**
     * The legacy keys are moved before the first loadAmmLiquidity, so ammUnresolvedStatus already
     * finds them in the per-pair slots when the first pair is selected.
     */
    init {
        // Move pending intents from the legacy per-operation slots into the per-pair slots.
        mapOf(
            "wallet_amm_add" to ::ammAddKey,
            "wallet_amm_remove" to ::ammRemoveKey,
        ).forEach { (legacySlot, ammKey) ->
            val slot = IntentIdempotencyKey(ammKeyState, legacySlot)
            // The pair id is the pending intent text up to the first '|', or the whole text if
            // there is none. A slot without a pending intent, or with a blank prefix, is skipped.
            val pairId = slot.pendingIntent()?.substringBefore('|')
                ?.takeIf { it.isNotBlank() } ?: return@forEach
            // Hands the legacy slot's pending intent to the per-pair slot, for example from
            // wallet_amm_remove to wallet_amm_remove.p1 for pair p1.
            slot.moveTo(ammKey(pairId))
        }
        // The three loads launch independent coroutines, and their completion order is not fixed.
        loadPortfolio(initial = true)
        loadAmmLiquidity()
        loadTransferLimits()
    }

    /**
     * Stays true during the 1800 ms success delay, because that delay runs inside the same job. It
     * is false before the first submit and after the job ends.
     */
    private val isTransferInFlight: Boolean
        get() = transferJob?.isActive == true

    // Separate idempotency slots per pair for add and remove.
    internal fun ammAddKey(pairId: String) =
        IntentIdempotencyKey(ammKeyState, "wallet_amm_add.$pairId", "android-wallet-amm-add-")

    internal fun ammRemoveKey(pairId: String) =
        IntentIdempotencyKey(ammKeyState, "wallet_amm_remove.$pairId", "android-wallet-amm-remove-")

    /**
     * Returns the warning for a pair whose last add or remove was marked unknown. Add is checked
     * first, so when both are unknown only the add warning shows. A blank id returns null without
     * reading saved state.
     */
    private fun ammUnresolvedStatus(pairId: String): String? = when {
        pairId.isBlank() -> null
        ammAddKey(pairId).isPendingOutcomeUnknown() -> "Add not confirmed: check the position before repeating"
        ammRemoveKey(pairId).isPendingOutcomeUnknown() -> "Remove not confirmed: check the position before repeating"
        else -> null
    }

    /**
     * Same three loads as init, except the portfolio is loaded with initial = false.
     */
    fun refresh() {
        loadPortfolio(initial = false)
        loadAmmLiquidity()
        loadTransferLimits()
    }

    /**
     * Fetches pairs and then positions, and maps every pair. It then picks one selected pair,
     * requests a quote only for that pair, and writes everything in one update. That update is
     * guarded both by the generation and by the selected id the run started from.
     */
    private fun loadAmmLiquidity() {
        // Taken before launching, so a later call invalidates this run even if its own coroutine
        // has not started yet.
        val generation = ammLoadGeneration.incrementAndGet()
        viewModelScope.launch {
            // The loading flag is set without a generation check. A superseded run still sets it,
            // and the newest run's final write replaces the row.
            _state.update { state ->
                state.copy(
                    ammLiquidity = state.ammLiquidity.copy(
                        isLoading = true,
                        error = null
                    )
                )
            }
            try {
                // requireAmmBody throws on a non-2xx status or an empty body. Its message, for
                // example amm.pairs:http_500, reaches ammLiquidity.error through the outer catch.
                val pairs = requireAmmBody(ammApi.getPairs(), "amm.pairs").items
                // With no pairs, the positions and quote calls are skipped and the pair list is
                // emptied, so selection below always has at least one pair.
                if (pairs.isEmpty()) {
                    _state.update { state ->
                        if (generation != ammLoadGeneration.get()) return@update state
                        state.copy(
                            ammLiquidity = state.ammLiquidity.copy(
                                isLoading = false,
                                error = "amm_pairs_unavailable"
                            ),
                            ammLiquidityPairs = emptyList()
                        )
                    }
                    return@launch
                }
                val positions = requireAmmBody(ammApi.getPositions(), "amm.positions").items
                // Local helper, so the plain row and the quoted row of the selected pair are built
                // from the same position.
                fun positionFor(pair: AmmPairDto) = selectWalletAmmPosition(positions, pair.pair_id)
                val mappedPairs = pairs.map { pair ->
                    mapWalletAmmLiquidity(pair, positionFor(pair))
                }
                // Selection falls back in this order: the id selected when this run read state,
                // then the first pair holding LP shares, then the first pair. mappedPairs is
                // non-empty here, so first() cannot throw.
                val previousSelectedPairId = _state.value.selectedAmmPairId
                val selectedPair = mappedPairs.firstOrNull { it.pairId == previousSelectedPairId }
                    ?: mappedPairs.firstOrNull { it.lpSharesBase.isNotBlank() }
                    ?: mappedPairs.first()
                // The DTO is looked up again because the quote request needs asset codes and
                // chains. The id came from this same list, so first() finds it.
                val selectedPairDto = pairs.first { it.pair_id == selectedPair.pairId }
                var quoteError: String? = null
                var quote: AmmSwapQuoteResponse? = null
                // A quote is requested only for open pairs. Otherwise quote and quoteError stay
                // null, and the mapper shows status-based fallback texts.
                if (selectedPairDto.canLoadWalletAmmQuote()) {
                    try {
                        // A fixed probe amount of 0.1 base asset. Only the reply's route, source,
                        // fee, impact, slippage, gas and expiry are used for display.
                        quote = requireAmmBody(
                            ammApi.getSwapV2Quote(
                                fromAssetCode = selectedPairDto.base_asset_code,
                                fromChain = selectedPairDto.base_chain,
                                toAssetCode = selectedPairDto.quote_asset_code,
                                toChain = selectedPairDto.quote_chain,
                                amount = "0.1"
                            ),
                            "amm.swap_quote"
                        )
                    } catch (quoteFailure: Exception) {
                        // A quote failure does not fail the whole load. Its message, for example
                        // amm.swap_quote:amm_disabled, is later turned into disabled actions and
                        // fallback texts.
                        quoteError = quoteFailure.message ?: "amm_quote_unavailable"
                    }
                }
                // Re-maps the selected pair with its quote, because the row built earlier had
                // none.
                val selectedWithQuote = mapWalletAmmLiquidity(
                    pair = selectedPairDto,
                    position = positionFor(selectedPairDto),
                    quote = quote,
                    quoteError = quoteError
                )
                // Swaps the quoted row into the list, so the list and the shown row agree for the
                // selected pair.
                val pairsWithSelectedQuote = mappedPairs.map { candidate ->
                    if (candidate.pairId == selectedWithQuote.pairId) selectedWithQuote else candidate
                }
                // The write is dropped if a newer load started or the user picked another pair
                // meanwhile. selectAmmPair starts its own load in that case.
                _state.update { state ->
                    if (generation != ammLoadGeneration.get() ||
                        state.selectedAmmPairId != previousSelectedPairId) {
                        return@update state
                    }
                    // The busy flag is taken from current state, not from the freshly mapped row,
                    // so a reload during a running mutation keeps the buttons locked.
                    val busy = state.ammLiquidity.operationInProgress
                    // When switching to another pair while idle, show that pair's unresolved
                    // operation if any; otherwise keep the current status.
                    val carriedStatus = if (!busy && state.ammLiquidity.pairId != selectedWithQuote.pairId) {
                        // Example: idle, showing pair A, and this load selected B, which has an
                        // unknown remove: the status becomes the remove warning. Without one, it
                        // is the mapped row's own status.
                        ammUnresolvedStatus(selectedWithQuote.pairId) ?: selectedWithQuote.operationStatus
                    } else state.ammLiquidity.operationStatus
                    state.copy(
                        ammLiquidity = selectedWithQuote.copy(
                            operationInProgress = busy,
                            operationStatus = carriedStatus
                        ),
                        ammLiquidityPairs = pairsWithSelectedQuote,
                        selectedAmmPairId = selectedWithQuote.pairId
                    )
                }
            } catch (failure: Exception) {
                // A pairs or positions error keeps the previous rows and only sets the error text.
                // The text carries its step prefix.
                _state.update { state ->
                    if (generation != ammLoadGeneration.get()) return@update state
                    state.copy(
                        ammLiquidity = state.ammLiquidity.copy(
                            isLoading = false,
                            error = failure.message ?: "amm_liquidity_unavailable"
                        )
                    )
                }
            }
        }
    }

    fun selectAmmPair(pairId: String) {
        // Switching pairs is not allowed while an operation is running.
        val currentState = _state.value
        if (currentState.ammLiquidity.operationInProgress) return
        // Reselecting the shown pair returns early, so it does not start a reload.
        if (pairId == currentState.selectedAmmPairId) return
        // Ids not in the loaded list are ignored.
        val selectedPair = currentState.ammLiquidityPairs.firstOrNull { it.pairId == pairId } ?: return
        // Show an unresolved add/remove of the opened pair right away.
        val openedPair = ammUnresolvedStatus(pairId)?.let { unresolved ->
            selectedPair.copy(operationStatus = unresolved)
        } ?: selectedPair
        // The row is shown at once from the cached list. loadAmmLiquidity then fetches positions
        // and a quote, and because selectedAmmPairId already equals pairId, that load keeps this
        // pair selected.
        _state.update { state ->
            state.copy(
                ammLiquidity = openedPair,
                selectedAmmPairId = pairId
            )
        }
        loadAmmLiquidity()
    }

    fun previewAmmAdd(baseAmountText: String, quoteAmountText: String) {
        // Accepts a comma as the decimal separator and a trailing %, so '1,50' becomes '1.5'.
        // Zero, negative or unparsable text gives null.
        val normalizedBaseAmount = normalizePositiveDecimalInput(baseAmountText)
        val normalizedQuoteAmount = normalizePositiveDecimalInput(quoteAmountText)
        if (normalizedBaseAmount == null || normalizedQuoteAmount == null) {
            setAmmOperationStatus("Add preview requires positive PNODE and USDT amounts")
            return
        }
        val amm = _state.value.ammLiquidity
        // Checks the flags of the row shown now. The busy check is done later by runAmmPreview.
        if (!amm.addPreviewEnabled || amm.pairId.isBlank()) {
            setAmmOperationStatus("Add preview unavailable: ${amm.addAction}")
            return
        }
        // Previews use a throwaway key built from the current time, not a saved slot, so repeated
        // previews are never tied to a pending intent.
        val request = AmmAddLiquidityRequest(
            base_asset_code = amm.baseAssetCode,
            base_chain = amm.baseChain,
            quote_asset_code = amm.quoteAssetCode,
            quote_chain = amm.quoteChain,
            base_amount = normalizedBaseAmount,
            quote_amount = normalizedQuoteAmount,
            idempotency_key = "android-wallet-amm-add-preview-${System.currentTimeMillis()}"
        )
        runAmmPreview("Add preview") { requireAmmBody(ammApi.previewAddLiquidity(request), "amm.add.preview") }
    }

    fun executeAmmAdd(baseAmountText: String, quoteAmountText: String) {
        val normalizedBaseAmount = normalizePositiveDecimalInput(baseAmountText)
        val normalizedQuoteAmount = normalizePositiveDecimalInput(quoteAmountText)
        if (normalizedBaseAmount == null || normalizedQuoteAmount == null) {
            setAmmOperationStatus("Add execution requires positive PNODE and USDT amounts")
            return
        }
        val amm = _state.value.ammLiquidity
        if (!amm.addExecutionEnabled || amm.pairId.isBlank()) {
            setAmmOperationStatus("Add execution unavailable: ${amm.addAction}")
            return
        }
        // Validation and enable checks come before the busy check, so their messages can appear at
        // any time.
        if (amm.operationInProgress) return
        val slot = ammAddKey(amm.pairId)
        // The key is bound to the pair and both normalized amounts.
        val keySuffix = IntentFingerprint.of(
            amm.pairId,
            IntentFingerprint.amount(normalizedBaseAmount),
            IntentFingerprint.amount(normalizedQuoteAmount)
        )
        val key = slot.keyFor(keySuffix)
        val request = AmmAddLiquidityRequest(
            base_asset_code = amm.baseAssetCode,
            base_chain = amm.baseChain,
            quote_asset_code = amm.quoteAssetCode,
            quote_chain = amm.quoteChain,
            base_amount = normalizedBaseAmount,
            quote_amount = normalizedQuoteAmount,
            idempotency_key = key
        )
        // requireAmmReply turns a failure status into an exception carrying its error code. It
        // raises OperationOutcomeUnknownException for a success status without a body.
        runAmmMutation("Add", slot, key) { integrityToken ->
            requireAmmReply(
                MutationOutcome.send {
                    ammApi.addLiquidity(integrityToken = integrityToken, request = request)
                },
                "amm.add"
            )
        }
    }

    fun previewAmmRemove(percentText: String) {
        val amm = _state.value.ammLiquidity
        // Example: '25%' with lpSharesBase '1001' gives 1001 × 25 / 100 = 250.25, rounded down to
        // '250'.
        val lpSharesBase = calculateRemoveLpSharesBase(percentText, amm.lpSharesBase)
        if (lpSharesBase == null) {
            setAmmOperationStatus("Remove preview requires 0-100% of an active LP position")
            return
        }
        // The percent is checked before the enable flags, so a bad percent is reported first even
        // when remove is disabled.
        if (!amm.removePreviewEnabled || amm.pairId.isBlank()) {
            setAmmOperationStatus("Remove preview unavailable: ${amm.removeAction}")
            return
        }
        // Positional arguments: pair id, the shares to remove, two '0' values and the key. The
        // same shape is used for execution below.
        val request = AmmRemoveLiquidityRequest(
            amm.pairId,
            lpSharesBase,
            "0",
            "0",
            "android-wallet-amm-remove-preview-${System.currentTimeMillis()}"
        )
        runAmmPreview("Remove preview") {
            requireAmmBody(ammApi.previewRemoveLiquidity(request), "amm.remove.preview")
        }
    }

    fun executeAmmRemove(percentText: String) {
        val amm = _state.value.ammLiquidity
        val lpSharesBase = calculateRemoveLpSharesBase(percentText, amm.lpSharesBase)
        if (lpSharesBase == null) {
            setAmmOperationStatus("Remove execution requires 0-100% of an active LP position")
            return
        }
        if (!amm.removeExecutionEnabled || amm.pairId.isBlank()) {
            setAmmOperationStatus("Remove execution unavailable: ${amm.removeAction}")
            return
        }
        if (amm.operationInProgress) return
        // The key is bound to the pair and the LP shares to remove.
        val slot = ammRemoveKey(amm.pairId)
        // Fingerprints the integer share count. The same percent of an unchanged position gives
        // the same key on retry, while a changed position size gives a different key.
        val keySuffix = IntentFingerprint.of(amm.pairId, lpSharesBase)
        val key = slot.keyFor(keySuffix)
        val request = AmmRemoveLiquidityRequest(
            amm.pairId,
            lpSharesBase,
            "0",
            "0",
            key
        )
        runAmmMutation("Remove", slot, key) { integrityToken ->
            requireAmmReply(
                MutationOutcome.send { ammApi.removeLiquidity(integrityToken = integrityToken, request = request) },
                "amm.remove"
            )
        }
    }

    /**
     * Claim takes no amount. The enable flag already requires a position with unclaimed fees and a
     * fresh quote.
     */
    fun previewAmmClaim() {
        val amm = _state.value.ammLiquidity
        if (!amm.claimPreviewEnabled || amm.pairId.isBlank()) {
            setAmmOperationStatus("Claim preview unavailable: ${amm.claimAction}")
            return
        }
        val request = AmmClaimFeesRequest(
            pair_id = amm.pairId,
            idempotency_key = "android-wallet-amm-claim-preview-${System.currentTimeMillis()}"
        )
        runAmmPreview("Claim preview") { requireAmmBody(ammApi.previewClaimFees(request), "amm.claim.preview") }
    }

    fun executeAmmClaim() {
        val amm = _state.value.ammLiquidity
        if (!amm.claimExecutionEnabled || amm.pairId.isBlank()) {
            setAmmOperationStatus("Claim execution unavailable: ${amm.claimAction}")
            return
        }
        if (amm.operationInProgress) return
        // Claim uses a time-based key and no slot, so each call sends a different key.
        val request = AmmClaimFeesRequest(
            pair_id = amm.pairId,
            idempotency_key = "android-wallet-amm-claim-${System.currentTimeMillis()}"
        )
        // Without slot and key, runAmmMutation never takes the unknown-outcome branch for claims.
        runAmmMutation("Claim") { integrityToken ->
            requireAmmBody(
                ammApi.claimFees(
                    integrityToken = integrityToken,
                    request = request
                ),
                "amm.claim"
            )
        }
    }

    /**
     * Returns without effect while any preview or mutation is running. The loading status sets
     * operationInProgress, which also blocks pair switching until the reply arrives. Every outcome
     * path then writes a status with inProgress false.
     */
    private fun runAmmPreview(
        label: String,
        block: suspend () -> AmmOperationResponse
    ) {
        if (_state.value.ammLiquidity.operationInProgress) return
        viewModelScope.launch {
            setAmmOperationStatus("$label loading", inProgress = true)
            try {
                val response = block()
                setAmmOperationStatus(formatAmmOperationStatus("$label ready", response))
            } catch (failure: CancellationException) {
                throw failure
            } catch (failure: Exception) {
                // Codes are matched on the text after the last ':'. For example,
                // 'amm.add.preview:exchange_trading_paused' is the paused case.
                if (failure.isExchangeTradingPaused()) {
                    setAmmOperationStatus("$label refused: exchange trading is paused")
                    _effects.send(WalletEffect.ShowMessage(R.string.exchange_trading_paused, long = true))
                } else if (failure.isExchangeListingNotReady()) {
                    setAmmOperationStatus("listing_not_ready")
                    _effects.send(WalletEffect.ShowMessage(R.string.exchange_listing_not_ready, long = true))
                } else {
                    setAmmOperationStatus("$label failed: ${failure.message ?: "unknown"}")
                }
            }
        }
    }

    /**
     * The busy status is set synchronously before launching. The caller's operationInProgress
     * check then stops a second tap made before the coroutine runs.
     */
    private fun runAmmMutation(
        label: String,
        slot: IntentIdempotencyKey? = null,
        key: String? = null,
        block: suspend (String) -> AmmOperationResponse
    ) {
        // Read before sending. If an earlier try with this key ended unknown, any failure of this
        // retry also stays unknown, because the first try may have gone through.
        val previousAttemptUnknown = key != null && slot?.isOutcomeUnknown(key) == true
        setAmmOperationStatus("$label executing", inProgress = true)
        viewModelScope.launch {
            try {
                // Every AMM mutation is sent with a fresh integrity token.
                val integrityToken = userIntegrityHelper.requestToken()
                // A blank token aborts before the request. Its message, integrity_token_missing,
                // goes through the same failure branches as a server error.
                if (integrityToken.isBlank()) throw Exception("integrity_token_missing")
                val response = block(integrityToken)
                // The slot is completed only after a reply body was obtained, and before the
                // status update.
                if (key != null) slot?.complete(key)
                setAmmOperationStatus(formatAmmOperationStatus("$label executed", response))
                if (response.hasDeferredAmmFees()) {
                    // Fees were not paid out yet; tell the user instead of a plain success.
                    _effects.send(WalletEffect.ShowMessage(R.string.wallet_amm_fees_deferred, long = true))
                }
            } catch (failure: CancellationException) {
                throw failure
            } catch (failure: Exception) {
                // Unknown is checked before the paused and listing codes. A retry of an unknown
                // add that is refused as paused therefore still shows the unknown warning and
                // keeps the mark.
                if (key != null && (MutationOutcome.isUnknown(failure) || previousAttemptUnknown)) {
                    slot?.markOutcomeUnknown(key)
                    setAmmOperationStatus("$label not confirmed: check the position before repeating")
                    _effects.send(WalletEffect.ShowMessage(R.string.wallet_amm_result_unknown, long = true))
                } else if (failure.isExchangeTradingPaused()) {
                    setAmmOperationStatus("$label refused: exchange trading is paused")
                    _effects.send(WalletEffect.ShowMessage(R.string.exchange_trading_paused, long = true))
                } else if (failure.isExchangeListingNotReady()) {
                    setAmmOperationStatus("listing_not_ready")
                    _effects.send(WalletEffect.ShowMessage(R.string.exchange_listing_not_ready, long = true))
                } else {
                    setAmmOperationStatus("$label failed: ${failure.message ?: "unknown"}")
                }
            }
            // Runs after success and failure alike, so the row, its flags and the position match
            // the server. Every path above already cleared the busy flag. Cancellation rethrows
            // and skips it.
            loadAmmLiquidity()
        }
    }

    /**
     * The error text is step:code. The code is the JSON code or error field of the error body,
     * else http_<status>. Example: a 409 with {"code":"listing_not_ready"} gives
     * 'amm.add.preview:listing_not_ready', which isExchangeListingNotReady matches.
     */
    private fun <T> requireAmmBody(response: Response<T>, step: String): T {
        if (!response.isSuccessful) {
            throw Exception("$step:${response.semanticErrorCode() ?: "http_${response.code()}"}")
        }
        return response.body() ?: throw Exception("$step:empty_response")
    }

    /**
     * A failed reply uses errorCode, or http_<status> when that is blank, for example
     * 'amm.remove:http_502'.
     */
    private fun <T> requireAmmReply(reply: MutationReply<T>, step: String): T {
        if (!reply.isSuccessful) {
            throw Exception("$step:${reply.errorCode.ifBlank { "http_${reply.status}" }}")
        }
        // A success status without a body leaves the outcome unknown.
        return reply.body() ?: throw OperationOutcomeUnknownException(reply.status)
    }

    /**
     * inProgress defaults to false, so any status written without it also releases the busy flag.
     */
    private fun setAmmOperationStatus(status: String, inProgress: Boolean = false) {
        _state.update { state ->
            state.copy(
                ammLiquidity = state.ammLiquidity.copy(
                    operationInProgress = inProgress,
                    operationStatus = status
                )
            )
        }
    }

    fun showTransfer(assetType: String) {
        // Unsupported asset codes fall back to PNODE.
        val requestedAsset = if (assetType in TRANSFER_SUPPORTED_ASSETS) assetType else "PNODE"
        val inFlight = isTransferInFlight
        // While a transfer runs, the dialog is refilled from inFlightTransfer and shown as
        // submitting. Otherwise it opens empty. The password and fee figures are always cleared.
        val draft = if (inFlight) inFlightTransfer else null
        _state.update {
            it.copy(
                showTransferDialog = true,
                transferTarget = draft?.target.orEmpty(),
                transferAmount = draft?.amount.orEmpty(),
                transferPassword = "",
                transferInProgress = inFlight,
                isRecipientValid = null,
                showSuccessAnimation = false,
                selectedTransferAsset = draft?.asset ?: requestedAsset,
                transferFeeRate = "",
                transferFeeAmount = "",
                transferNetAmount = "",
                isTransferSubmitting = inFlight,
                showTransferConfirmWarning = false
            )
        }
        // Recent recipients are fetched on first open. Later opens reuse the list while it is
        // non-empty.
        if (_state.value.recentRecipients.isEmpty()) {
            loadRecentRecipients()
        }
    }

    /**
     * Only hides the dialog. A running transferJob continues and later writes its result to state.
     */
    fun hideTransfer() {
        _state.update {
            it.copy(
                showTransferDialog = false,
                transferInProgress = false
            )
        }
    }

    fun updateTransferTarget(target: String) {
        // null for blank input, else true from three trimmed characters. For example, ' ab ' is
        // false.
        val valid = if (target.isBlank()) null else target.trim().length >= 3
        _state.update {
            it.copy(
                transferTarget = target,
                isRecipientValid = valid
            )
        }
        searchJob?.cancel()
        // Search starts at two trimmed characters, one below the validity threshold, after a 300
        // ms pause. The cancel above drops the previous pending search, so typing 'ali' quickly
        // queries only 'ali'.
        if (target.trim().length >= 2) {
            searchJob = viewModelScope.launch {
                delay(300)
                searchRecipients(target.trim())
            }
        } else {
            _state.update { it.copy(recipientSearchResults = emptyList()) }
        }
    }

    /**
     * Asks for at most five users. A missing username falls back to the first eight characters of
     * the id, and a blank display name falls back to that username, which also fills maskedEmail.
     * Any error or non-2xx reply clears the results.
     */
    private suspend fun searchRecipients(query: String) {
        _state.update { it.copy(isSearchingRecipients = true) }
        try {
            val response = messagingApi.searchUsers(query = query, limit = 5)
            if (response.isSuccessful) {
                val users = response.body()?.users ?: emptyList()
                val results = users.map { user ->
                    val username = user.username ?: user.id.take(8)
                    RecipientSearchResult(
                        userId = user.id,
                        displayName = user.displayName.ifBlank { username },
                        maskedEmail = username
                    )
                }
                _state.update { it.copy(recipientSearchResults = results, isSearchingRecipients = false) }
            } else {
                _state.update { it.copy(recipientSearchResults = emptyList(), isSearchingRecipients = false) }
            }
        } catch (_: Exception) {
            _state.update { it.copy(recipientSearchResults = emptyList(), isSearchingRecipients = false) }
        }
    }

    /**
     * The target becomes the user id rather than a name, and is marked valid without the length
     * check.
     */
    fun selectSearchResult(userId: String) {
        _state.update {
            it.copy(
                recipientSearchResults = emptyList(),
                transferTarget = userId,
                isRecipientValid = true
            )
        }
    }

    fun updateTransferAmount(amount: String) {
        _state.update { it.copy(transferAmount = amount) }
        // Each edit starts a new preview, and the generation counter discards replies for earlier
        // amounts.
        loadFeePreview()
    }

    fun updateTransferPassword(password: String) {
        _state.update { it.copy(transferPassword = password) }
    }

    fun selectTransferAsset(asset: String) {
        // Unsupported assets are ignored. The old asset's fee figures are cleared before the new
        // preview arrives.
        if (asset !in TRANSFER_SUPPORTED_ASSETS) return
        _state.update {
            it.copy(
                selectedTransferAsset = asset,
                transferFeeRate = "",
                transferFeeAmount = "",
                transferNetAmount = ""
            )
        }
        loadFeePreview()
    }

    fun selectRecentRecipient(username: String) {
        updateTransferTarget(username)
    }

    /**
     * percentage is a fraction, where 1.0 means all. With balance 100 and fee rate 0.015, at 1.0
     * the base is 100 / 1.015 = 98.52216748 (8 places, down), giving '98.5221'. At 0.5 the base
     * stays 100, giving '50'.
     */
    fun setTransferAmountPercentage(percentage: Double) {
        // NaN and infinities are ignored. A missing or unparsable balance counts as zero and sets
        // the amount to '0'.
        if (!percentage.isFinite()) return
        val rawBalance = _state.value.transferAssetBalances[_state.value.selectedTransferAsset]
            ?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        if (rawBalance <= BigDecimal.ZERO) {
            _state.update { it.copy(transferAmount = "0") }
            return
        }
        // At 100% leave room for the transfer fee charged on top of the amount.
        val feeRate = _state.value.transferFeeRate.toBigDecimalOrNull() ?: BigDecimal("0.015")
        val maxByCharge = if (percentage >= 1.0) {
            rawBalance.divide(BigDecimal.ONE + feeRate, 8, RoundingMode.DOWN)
        } else {
            rawBalance
        }
        val amount = (maxByCharge * BigDecimal.valueOf(percentage))
            .setScale(4, RoundingMode.DOWN)
            .stripTrailingZeros()
            .toPlainString()
        _state.update { it.copy(transferAmount = amount) }
        loadFeePreview()
    }

    fun dismissTransferConfirmWarning() {
        _state.update { it.copy(showTransferConfirmWarning = false) }
    }

    fun confirmTransferDespiteWarning() {
        // Submitted while the warning is still up, so submitTransfer does not raise it again.
        submitTransfer()
        // Clearing here also hides the warning when submitTransfer returned early, for example
        // because a transfer was already running.
        _state.update { it.copy(showTransferConfirmWarning = false) }
    }

    fun submitTransfer() {
        // Read the form once so later edits don't change the submitted transfer.
        val snapshot = _state.value
        // Both the job and the submitting flag are checked, so a second submit is ignored while
        // one is being processed.
        if (isTransferInFlight || snapshot.isTransferSubmitting) return
        val target = snapshot.transferTarget
        val amount = snapshot.transferAmount
        val password = snapshot.transferPassword
        // Blank fields return silently. An unparsable or non-positive amount shows a message
        // instead.
        if (target.isBlank() || amount.isBlank() || password.isBlank()) return
        val amountValue = amount.toDoubleOrNull()
        if (amountValue == null || amountValue <= 0.0) {
            viewModelScope.launch {
                _effects.send(
                    WalletEffect.ShowMessage(
                        R.string.cabinet_error_invalid_amount
                    )
                )
            }
            return
        }
        val assetBalance = snapshot.transferAssetBalances[snapshot.selectedTransferAsset]
            ?.toDoubleOrNull() ?: 0.0
        // An amount above half the selected balance asks for confirmation first. Example: balance
        // 10, amount 6 > 5, so the first submit only raises the warning, and
        // confirmTransferDespiteWarning sends it. With a missing balance, any positive amount
        // triggers the warning.
        if (amountValue > assetBalance * 0.5 && !snapshot.showTransferConfirmWarning) {
            _state.update { it.copy(showTransferConfirmWarning = true) }
            return
        }

        // Trimmed and lowercased only for the fingerprint, while the request sends the target as
        // typed. So ' Bob' and 'bob' with the same amount and asset share a key.
        val targetNormalized = target.trim().lowercase(Locale.ROOT)
        val key = transferKey.keyFor(
            IntentFingerprint.of(
                targetNormalized,
                IntentFingerprint.amount(amount),
                snapshot.selectedTransferAsset
            )
        )
        // Read before this attempt, so the failure branch knows whether an earlier try with this
        // key ended unknown.
        val previousAttemptUnknown = transferKey.isOutcomeUnknown(key)

        _state.update {
            it.copy(
                transferInProgress = true,
                isTransferSubmitting = true,
                showTransferConfirmWarning = false
            )
        }

        // Lets showTransfer refill the dialog while the job runs. It is not cleared afterwards,
        // but showTransfer reads it only while a job is active.
        inFlightTransfer = TransferDraft(target, amount, snapshot.selectedTransferAsset)
        transferJob = viewModelScope.launch {
            // The amount is sent as the parsed Double, while the key was built from the amount
            // text.
            val outcome = walletRepository.transferFunds(
                toIdentifier = target,
                amount = amountValue,
                password = password,
                assetType = snapshot.selectedTransferAsset,
                idempotencyKey = key
            )

            // Both flags are released first on every failure, so the form can be resubmitted.
            outcome.onFailure { throwable ->
                _state.update {
                    it.copy(
                        transferInProgress = false,
                        isTransferSubmitting = false
                    )
                }

                // An unknown outcome may have gone through: keep the key and refresh balances.
                if (MutationOutcome.isUnknown(throwable) ||
                    (previousAttemptUnknown && !throwable.isPasswordRejection())
                ) {
                    // Keeping the key unknown means a retry with the same target, amount and asset
                    // reuses it. A retry that fails with a password error is excluded and gets the
                    // normal error message.
                    transferKey.markOutcomeUnknown(key)
                    loadPortfolio(initial = false)
                    _effects.send(
                        WalletEffect.ShowMessage(
                            R.string.cabinet_transfer_result_unknown,
                            long = true
                        )
                    )
                } else {
                    val errorMsg = throwable.message
                    // The first matching code wins. Anything unmatched, including a null message,
                    // shows the generic transfer error.
                    val errorRes = when {
                        errorMsg?.contains("password_not_set") == true ->
                            R.string.cabinet_error_password_not_set
                        errorMsg?.contains("invalid_password") == true ->
                            R.string.cabinet_error_invalid_password
                        errorMsg?.contains("insufficient_balance") == true ->
                            R.string.cabinet_error_insufficient_balance
                        errorMsg?.contains("recipient_not_found") == true ->
                            R.string.cabinet_error_recipient_not_found
                        errorMsg?.contains("transfer_to_self") == true ->
                            R.string.cabinet_error_transfer_to_self
                        errorMsg?.contains("rate_limited") == true ->
                            R.string.cabinet_error_rate_limited
                        errorMsg?.contains("asset_not_supported") == true ->
                            R.string.cabinet_error_asset_not_supported
                        errorMsg?.contains("wallet_profile_mutation") == true ->
                            R.string.cabinet_error_wallet_profile_mutation
                        errorMsg?.contains("transfers_blocked") == true ->
                            R.string.cabinet_error_transfers_blocked
                        else -> R.string.cabinet_error_transfer_generic
                    }
                    _effects.send(
                        WalletEffect.ShowMessage(
                            errorRes
                        )
                    )
                }
                return@launch
            }

            // getOrThrow cannot throw here, because the failure case returned above. Each of the
            // three outcomes completes the key.
            when (outcome.getOrThrow()) {
                TransferOutcome.COMPLETED -> {
                    transferKey.complete(key)
                    // Show the success state briefly before the dialog closes.
                    _state.update {
                        it.copy(
                            transferInProgress = false,
                            showSuccessAnimation = true,
                            isTransferSubmitting = false
                        )
                    }
                    loadPortfolio(initial = false)
                    loadTransferLimits()
                    // After the delay, control falls through to close the dialog and show the
                    // success message. The other two outcomes return early with their own message.
                    delay(1800)
                }

                // Closes the dialog at once, without the success animation.
                TransferOutcome.PENDING_APPROVAL -> {
                    transferKey.complete(key)
                    _state.update {
                        it.copy(
                            showTransferDialog = false,
                            transferInProgress = false,
                            isTransferSubmitting = false
                        )
                    }
                    loadPortfolio(initial = false)
                    loadTransferLimits()
                    _effects.send(
                        WalletEffect.ShowMessage(
                            R.string.cabinet_transfer_pending_approval,
                            long = true
                        )
                    )
                    return@launch
                }

                // Handled like pending approval, but with its own message.
                TransferOutcome.ALREADY_REGISTERED -> {
                    transferKey.complete(key)
                    _state.update {
                        it.copy(
                            showTransferDialog = false,
                            transferInProgress = false,
                            isTransferSubmitting = false
                        )
                    }
                    loadPortfolio(initial = false)
                    loadTransferLimits()
                    _effects.send(
                        WalletEffect.ShowMessage(
                            R.string.cabinet_transfer_already_registered,
                            long = true
                        )
                    )
                    return@launch
                }
            }

            _state.update {
                it.copy(
                    showTransferDialog = false,
                    showSuccessAnimation = false
                )
            }

            _effects.send(
                WalletEffect.ShowMessage(
                    R.string.cabinet_transfer_success
                )
            )
        }
    }

    private fun loadPortfolio(initial: Boolean) {
        viewModelScope.launch {
            if (initial) loadPortfolioBody(initial = true)
            else loadPortfolioBody(initial = false)
        }
    }

    /**
     * On failure only the loading flag is cleared, and the previous limit figures stay shown.
     */
    private fun loadTransferLimits() {
        viewModelScope.launch {
            _state.update { it.copy(transferLimitsLoading = true) }
            walletRepository.getTransferLimits()
                .onSuccess { limits ->
                    _state.update {
                        it.copy(
                            transferDailyUsed = limits.daily_used,
                            transferDailyLimit = limits.daily_limit,
                            transferWeeklyUsed = limits.weekly_used,
                            transferWeeklyLimit = limits.weekly_limit,
                            transferMonthlyUsed = limits.monthly_used,
                            transferMonthlyLimit = limits.monthly_limit,
                            transferLimitsLoading = false
                        )
                    }
                }
                .onFailure {
                    _state.update { it.copy(
                        transferLimitsLoading = false
                    ) }
                }
        }
    }

    private fun loadRecentRecipients() {
        viewModelScope.launch {
            _state.update {
                it.copy(isLoadingRecipients = true)
            }
            // Recipients without a username show their email in the username field.
            walletRepository.getRecentRecipients()
                .onSuccess { recipients ->
                    _state.update {
                        it.copy(
                            recentRecipients = recipients.map { recipient ->
                                RecentRecipientDto(
                                    username = recipient.username ?: recipient.email,
                                    email = recipient.email
                                )
                            },
                            isLoadingRecipients = false
                        )
                    }
                }
                .onFailure {
                    _state.update {
                        it.copy(
                            isLoadingRecipients = false
                        )
                    }
                }
        }
    }

    private fun loadFeePreview() {
        // The generation is bumped even on the early-return path. A preview still in flight for an
        // older amount is therefore discarded when the amount is cleared.
        val generation = feePreviewGeneration.incrementAndGet()
        val amount = _state.value.transferAmount.toDoubleOrNull()
        // A blank, unparsable or non-positive amount clears the fee figures without a request.
        if (amount == null || amount <= 0.0) {
            _state.update {
                it.copy(
                    transferFeeRate = "",
                    transferFeeAmount = "",
                    transferNetAmount = "",
                    isLoadingFeePreview = false
                )
            }
            return
        }
        viewModelScope.launch {
            _state.update {
                it.copy(isLoadingFeePreview = true)
            }
            // The asset is read from state when the coroutine runs. A later asset change starts
            // its own preview and bumps the generation.
            walletRepository.previewTransferFee(
                asset = _state.value.selectedTransferAsset,
                amount = amount
            )
                .onSuccess { preview ->
                    _state.update {
                        // Superseded replies leave state untouched, including the loading flag.
                        // The newest preview clears that flag.
                        if (generation != feePreviewGeneration.get()) return@update it
                        it.copy(
                            isLoadingFeePreview = false,
                            transferFeeRate = preview.fee_rate,
                            transferFeeAmount = preview.fee_amount,
                            transferNetAmount = preview.net_amount
                        )
                    }
                }
                .onFailure {
                    _state.update {
                        if (generation != feePreviewGeneration.get()) return@update it
                        it.copy(
                            isLoadingFeePreview = false
                        )
                    }
                }
        }
    }

    /**
     * The submitted form values, without the password, kept only for refilling the dialog.
     */
    private class TransferDraft(
        val target: String,
        val amount: String,
        val asset: String
    )
}

/**
 * Only this exact trimmed schema string is accepted. Any other value makes walletViewFromMoneyHub
 * return null.
 */
private const val MONEY_HUB_WALLET_SCHEMA = "1.1"

/**
 * The result is all or nothing: a null row, a missing kind, a missing wallet field, a negative
 * wallet balance or a repeated wallet asset makes it null. An unparsable amount on an
 * other-account row does the same. Rows of unlisted kinds are ignored.
 */
internal fun walletViewFromMoneyHub(
    hub: MoneyHubResponse,
    usdPrices: Map<String, String>,
): WalletMoneyHubView? {
    if (hub.schemaVersion?.trim() != MONEY_HUB_WALLET_SCHEMA) return null
    val accounts = hub.accounts ?: return null
    val byAsset = linkedMapOf<String, BigDecimal>()
    val otherAccounts = mutableListOf<WalletOtherAccountUi>()
    for (row in accounts) {
        if (row == null) return null
        val kind = row.kind?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        if (kind == "wallet") {
            val code = row.assetCode?.trim()?.uppercase()?.takeIf { it.isNotEmpty() } ?: return null
            val chain = row.chain?.trim()?.uppercase()?.takeIf { it.isNotEmpty() } ?: return null
            // decimals must be present, even though its value is not used here.
            row.decimals ?: return null
            val available = row.available?.trim()?.toBigDecimalOrNull() ?: return null
            if (available.signum() < 0) return null
            // Codes and chains are uppercased first. BSC keeps the bare code, and other chains get
            // a suffix, so 'usdt' on 'tron' becomes USDT-TRON.
            val asset = if (chain == "BSC") code else "$code-$chain"
            // put returns the earlier value, so two rows for the same asset key reject the whole
            // hub.
            if (byAsset.put(asset, available) != null) return null
        } else if (kind in WALLET_OTHER_ACCOUNT_KINDS) {
            val amount = row.available?.trim()?.toBigDecimalOrNull() ?: return null
            // Zero or negative other-account balances are dropped. The currency may be empty.
            if (amount.signum() > 0) {
                val currency = row.currency?.trim().orEmpty()
                otherAccounts += WalletOtherAccountUi(kind, currency, amount.stripTrailingZeros().toPlainString())
            }
        }
    }
    // Base assets always appear, at zero if the hub has no row. PNODE, USDT and BNB come first in
    // that order, then other assets alphabetically.
    for (base in WALLET_BASE_ASSETS) byAsset.putIfAbsent(base, BigDecimal.ZERO)
    val ordered = byAsset.entries.sortedWith(
        compareBy<Map.Entry<String, BigDecimal>> { WALLET_BASE_ASSETS.indexOf(it.key).let { i -> if (i < 0) Int.MAX_VALUE else i } }
            .thenBy { it.key },
    )
    // A BNB row asks for gas only when BNB is zero and PNODE is positive.
    val hasPnode = (byAsset["PNODE"] ?: BigDecimal.ZERO).signum() > 0
    var total = BigDecimal.ZERO
    var partial = false
    // Example: PNODE 10 at price 0.5 gives usdValue 5.00000000. USDT 3 without a price leaves
    // usdValue empty and sets partial. A zero balance without a price does not set partial.
    val assets = ordered.map { (asset, amount) ->
        val price = usdPrices[asset]?.trim()?.toBigDecimalOrNull()
        val usd = price?.let { amount.multiply(it).setScale(8, RoundingMode.HALF_UP) }
        if (usd != null) total = total.add(usd) else if (amount.signum() > 0) partial = true
        WalletAssetUi(
            assetType = asset,
            available = amount.stripTrailingZeros().toPlainString(),
            usdPrice = price?.toPlainString().orEmpty(),
            usdValue = usd?.toPlainString().orEmpty(),
            needsGasCta = asset == "BNB" && amount.signum() == 0 && hasPnode,
        )
    }
    // The total sums only priced rows, rounded to 8 places. Other accounts are ordered investor,
    // credits, referral, then by currency.
    return WalletMoneyHubView(
        assets = assets,
        totalPortfolioUsd = total.setScale(8, RoundingMode.HALF_UP).toPlainString(),
        portfolioPartial = partial,
        otherAccounts = otherAccounts.sortedWith(
            compareBy<WalletOtherAccountUi> { WALLET_OTHER_ACCOUNT_KINDS.indexOf(it.kind) }
                .thenBy { it.currency },
        ),
    )
}

private val WALLET_BASE_ASSETS = listOf("PNODE", "USDT", "BNB")

private val WALLET_OTHER_ACCOUNT_KINDS = listOf("investor", "credits", "referral")

/**
 * showTransfer falls back to PNODE, and selectTransferAsset ignores any asset outside this set.
 */
internal val TRANSFER_SUPPORTED_ASSETS: Set<String> = setOf("PNODE", "USDT")
private const val WALLET_AMM_QUOTE_AMOUNT = "0.1"

/**
 * The wallet requests a quote only for pairs in an open status.
 */
private fun AmmPairDto.canLoadWalletAmmQuote(): Boolean = isOpenAmmPairStatus(status)

/**
 * Case-insensitive. A null status is never open.
 */
fun isOpenAmmPairStatus(status: String?): Boolean =
    status.equals("proof_window", ignoreCase = true) ||
        status.equals("enabled", ignoreCase = true)

/**
 * Collects base and quote codes of open pairs, trimmed and uppercased, in first-seen order without
 * duplicates. Blank codes are dropped before trimming.
 */
fun walletSwapAssets(pairs: List<WalletAmmLiquidityUi>): Set<String> =
    pairs
        .filter { isOpenAmmPairStatus(it.pairStatus) }
        .flatMap { pair -> listOf(pair.baseAssetCode, pair.quoteAssetCode) }
        .filter { it.isNotBlank() }
        .mapTo(LinkedHashSet()) { it.trim().uppercase() }

/**
 * Builds one display row. nowEpochSeconds is a parameter, so freshness can be computed against a
 * fixed clock.
 */
fun mapWalletAmmLiquidity(
    pair: AmmPairDto,
    position: AmmOperationResponse?,
    quote: AmmSwapQuoteResponse? = null,
    quoteError: String? = null,
    nowEpochSeconds: Long = System.currentTimeMillis() / 1_000,
): WalletAmmLiquidityUi = run {
    val baseLabel = "${pair.base_asset_code}-${pair.base_chain}"
    val quoteLabel = "${pair.quote_asset_code}-${pair.quote_chain}"
    // A null status shows as 'unknown', which is not open, so every action is disabled.
    val status = pair.status ?: "unknown"
    val previewableStatus = isOpenAmmPairStatus(status)
    val reserveVersionLabel = pair.reserve_version?.let { "reserve v$it" } ?: "reserve live"
    // Claimable means a positive unclaimed fee on either side. LP shares are parsed from base
    // units.
    val hasClaimable = position?.hasUnclaimedAmmFees() == true
    val hasLpShares = hasPositiveAmmAmount(position?.lp_shares_base)
    // Computed once and reused for price impact, slippage, gas and freshness whenever the quote
    // lacks them.
    val quoteFallback = formatAmmQuoteFallback(
        quoteError = quoteError,
        previewableStatus = previewableStatus,
        status = status,
    )
    val quoteFreshness = formatAmmQuoteFreshness(
        expiresAt = quote?.expires_at,
        quoteFallback = quoteFallback,
        nowEpochSeconds = nowEpochSeconds,
    )
    val fallbackFeeLabel = formatAmmFee(
        totalFeeBps = pair.total_fee_bps,
        lpFeeShareBps = pair.lp_fee_share_bps,
    )

    // Earnings show the unclaimed fee per side, or the claimed fee when unclaimed is null. Add
    // needs only an open status and no feature-disabled quote error. Remove and claim also need a
    // position, LP shares or claimable fees respectively, and a fresh quote. Preview and execution
    // flags use identical rules.
    WalletAmmLiquidityUi(
        false,
        null,
        "$baseLabel / $quoteLabel",
        pairId = pair.pair_id,
        baseAssetCode = pair.base_asset_code,
        baseChain = pair.base_chain,
        quoteAssetCode = pair.quote_asset_code,
        quoteChain = pair.quote_chain,
        baseLabel = baseLabel,
        quoteLabel = quoteLabel,
        pairStatus = status,
        reserves = "${formatAmmAmount(pair.base_reserve)} $baseLabel / " +
            "${formatAmmAmount(pair.quote_reserve)} $quoteLabel",
        position = position?.let {
            // With neither reserve share in the reply, the raw LP share count is shown instead.
            if (it.base_reserve_share.isNullOrBlank() && it.quote_reserve_share.isNullOrBlank()) {
                "${formatAmmAmount(it.lp_shares)} LP shares"
            } else {
                "${formatAmmAmount(it.base_reserve_share)} $baseLabel / " +
                    "${formatAmmAmount(it.quote_reserve_share)} $quoteLabel"
            }
        } ?: "No active LP position loaded",
        poolShare = position?.pool_share_bps?.let(::formatAmmBpsPercent) ?: "0.00%",
        earnings = position?.let {
            "${formatAmmAmount(it.unclaimed_base_fee ?: it.claimed_base_fee)} $baseLabel / " +
                "${formatAmmAmount(it.unclaimed_quote_fee ?: it.claimed_quote_fee)} $quoteLabel"
        } ?: "0 $baseLabel / 0 $quoteLabel",
        route = formatAmmRoute(
            route = quote?.route,
            baseLabel = baseLabel,
            quoteLabel = quoteLabel,
        ),
        source = formatAmmQuoteSource(quote, reserveVersionLabel),
        fee = quote?.let { formatAmmQuoteFee(it, fallbackFeeLabel) } ?: fallbackFeeLabel,
        proofWindow = formatAmmProofWindow(
            proofWindowId = pair.proof_window_id,
            previewableStatus = previewableStatus,
        ),
        freshness = formatAmmFreshness(
            reserveVersion = pair.reserve_version,
            updatedAt = pair.updated_at,
        ),
        priceImpact = quote?.price_impact_bps?.takeIf { it.isNotBlank() }
            ?.let(::formatAmmBpsPercent)
            ?: quoteFallback,
        slippage = quote?.slippage_bps?.takeIf { it.isNotBlank() }
            ?.let(::formatAmmBpsPercent)
            ?: quoteFallback,
        pnodeGas = quote?.let { formatAmmPnodeGas(it, pair.base_chain) } ?: quoteFallback,
        ttl = quoteFreshness.ttl,
        quoteState = quoteFreshness.state,
        addAction = when {
            // Checked top-down: a closed status beats a disabled quote error, which beats quote
            // freshness.
            !previewableStatus -> "Disabled: pair status $status"
            isAmmFeatureDisabledQuoteError(quoteError) -> "Disabled: AMM proof window is closed"
            quoteFreshness.isFresh -> "Fresh quote loaded; preview requires base and quote amounts"
            else -> "LP add available; preview requires base and quote amounts"
        },
        removeAction = when {
            !previewableStatus -> "Disabled: pair status $status"
            // A position kept only for its fees says so, even when the quote is fresh.
            position != null && !hasPositiveAmmAmount(position.lp_shares_base) ->
                "No LP shares left; unclaimed fees stay claimable"
            position != null && quoteFreshness.isFresh -> "Fresh quote loaded; preview requires LP share amount"
            position != null -> "Preview requires LP share amount"
            else -> "Requires active LP position"
        },
        claimAction = when {
            !previewableStatus -> "Disabled: pair status $status"
            position == null -> "Requires active LP position"
            hasClaimable && quoteFreshness.isFresh -> "Fresh quote loaded; preview claimable fees first"
            // Claimable fees with a stale or missing quote: the claim stays disabled until a fresh
            // quote loads.
            hasClaimable -> "Fresh quote required before claim preview"
            else -> "No claimable fees loaded"
        },
        addPreviewEnabled = previewableStatus && !isAmmFeatureDisabledQuoteError(quoteError),
        removePreviewEnabled = previewableStatus && position != null && hasLpShares && quoteFreshness.isFresh,
        claimPreviewEnabled = previewableStatus && position != null && hasClaimable && quoteFreshness.isFresh,
        addExecutionEnabled = previewableStatus && !isAmmFeatureDisabledQuoteError(quoteError),
        removeExecutionEnabled = previewableStatus && position != null && hasLpShares && quoteFreshness.isFresh,
        claimExecutionEnabled = previewableStatus && position != null && hasClaimable && quoteFreshness.isFresh,
        lpSharesBase = position?.lp_shares_base.orEmpty(),
    )
}

/**
 * Prefers this pair's position with LP shares, then one with unclaimed fees. A null pairId matches
 * only positions whose pair_id is null.
 */
fun selectWalletAmmPosition(
    positions: List<AmmOperationResponse>,
    pairId: String?,
): AmmOperationResponse? =
    positions.firstOrNull { it.pair_id == pairId && hasPositiveAmmAmount(it.lp_shares_base) }
        ?: positions.firstOrNull { it.pair_id == pairId && it.hasUnclaimedAmmFees() }

fun AmmOperationResponse.hasUnclaimedAmmFees(): Boolean =
    hasPositiveAmmAmount(unclaimed_base_fee) || hasPositiveAmmAmount(unclaimed_quote_fee)

/**
 * Any positive deferred fee, in human or base-unit fields, makes runAmmMutation show the
 * deferred-fees message.
 */
fun AmmOperationResponse.hasDeferredAmmFees(): Boolean =
    hasPositiveAmmAmount(deferred_base_fee) ||
        hasPositiveAmmAmount(deferred_quote_fee) ||
        hasPositiveAmmAmount(deferred_base_fee_base) ||
        hasPositiveAmmAmount(deferred_quote_fee_base)

/**
 * Matches the code after the last ':', so both 'amm.swap_quote:exchange_trading_paused' and a bare
 * 'exchange_trading_paused' match. A null message is false.
 */
internal fun Throwable.isExchangeTradingPaused(): Boolean =
    message?.substringAfterLast(':') == EXCHANGE_TRADING_PAUSED_ERROR

internal fun Throwable.isExchangeListingNotReady(): Boolean =
    message?.substringAfterLast(':') == EXCHANGE_LISTING_NOT_READY_ERROR

/**
 * runAmmPreview and runAmmMutation write this code itself as the status text in the listing case.
 */
internal const val EXCHANGE_LISTING_NOT_READY_ERROR = "listing_not_ready"
internal const val EXCHANGE_TRADING_PAUSED_ERROR = "exchange_trading_paused"
private const val AMM_NOT_CONFIRMED_STATUS = "not confirmed: check the position before repeating"

/**
 * Null, blank, unparsable or non-positive text is false. '0.000' is false and '1e-8' is true.
 */
fun hasPositiveAmmAmount(value: String?): Boolean =
    runCatching { !value.isNullOrBlank() && BigDecimal(value).compareTo(BigDecimal.ZERO) > 0 }.getOrDefault(false)

/**
 * Substring checks, so codes embedded in a longer message such as 'transfer:invalid_password' also
 * count.
 */
internal fun Throwable.isPasswordRejection(): Boolean {
    val msg = message ?: return false
    return "invalid_password" in msg || "password_not_set" in msg
}

/**
 * Examples: ' 2,5% ' gives '2.5', and '100' gives '100', because toPlainString avoids 1E+2. '-1',
 * '0' and 'abc' give null.
 */
fun normalizePositiveDecimalInput(value: String): String? = runCatching {
    val normalized = value.trim().replace(',', '.').removeSuffix("%").trim()
    val amount = BigDecimal(normalized)
    amount.takeIf { it > BigDecimal.ZERO }?.stripTrailingZeros()?.toPlainString()
}.getOrNull()

/**
 * The percent must lie in (0, 100]. The result is rounded down to whole units and is null when it
 * reaches zero, for example 1% of '50' gives 0.5, then 0, then null. An unparsable lpSharesBase
 * gives null.
 */
fun calculateRemoveLpSharesBase(percentText: String, lpSharesBase: String): String? = runCatching {
    val percent = BigDecimal(percentText.trim().replace(',', '.').removeSuffix("%").trim())
    val total = BigDecimal(lpSharesBase)
    if (percent <= BigDecimal.ZERO || percent > BigDecimal("100") || total <= BigDecimal.ZERO) return null
    total.multiply(percent).divide(BigDecimal("100"), 0, RoundingMode.DOWN)
        .takeIf { it > BigDecimal.ZERO }
        ?.toPlainString()
}.getOrNull()

/**
 * Fields appear in a fixed order and blanks are skipped. reserve_after wins over reserve. Example:
 * status ok and lp 5 give 'Add executed: status=ok; lp=5'.
 */
private fun formatAmmOperationStatus(label: String, response: AmmOperationResponse): String {
    val parts = listOfNotNull(
        response.status?.takeIf { it.isNotBlank() }?.let { "status=$it" },
        response.lp_shares_base?.takeIf { it.isNotBlank() }?.let { "lp=$it" },
        response.base_amount_base?.takeIf { it.isNotBlank() }?.let { "base=$it" },
        response.quote_amount_base?.takeIf { it.isNotBlank() }?.let { "quote=$it" },
        response.claimed_base_fee_base?.takeIf { it.isNotBlank() }?.let { "base_fee=$it" },
        response.claimed_quote_fee_base?.takeIf { it.isNotBlank() }?.let { "quote_fee=$it" },
        response.deferred_base_fee_base?.takeIf { it.isNotBlank() }?.let { "deferred_base_fee=$it" },
        response.deferred_quote_fee_base?.takeIf { it.isNotBlank() }?.let { "deferred_quote_fee=$it" },
        response.trading_state?.takeIf { it.isNotBlank() }?.let { "trading=$it" },
        response.pnode_gas_amount_base?.takeIf { it.isNotBlank() }?.let { "gas=$it" },
        response.reserve_version_after?.let { "reserve_after=$it" }
            ?: response.reserve_version?.let { "reserve=$it" },
    )
    return "$label: ${parts.takeIf { it.isNotEmpty() }?.joinToString("; ") ?: "server response loaded"}"
}

/**
 * Truncates to 8 decimals, so '1.234567899' becomes '1.23456789'. Null becomes '0'. Unparsable
 * text is returned as is, and blank text becomes '0'.
 */
private fun formatAmmAmount(value: String?): String =
    runCatching {
        BigDecimal(value ?: "0")
            .setScale(8, RoundingMode.DOWN)
            .stripTrailingZeros()
            .toPlainString()
    }.getOrDefault(value?.takeIf { it.isNotBlank() } ?: "0")

/**
 * Converts basis points to percent: '30' gives '0.3%', '100' gives '1%' and '12345' gives
 * '123.45%'. Unparsable input gives '0.00%'.
 */
private fun formatAmmBpsPercent(value: String): String =
    runCatching {
        BigDecimal(value)
            .divide(BigDecimal("100"), 4, RoundingMode.HALF_UP)
            .stripTrailingZeros()
            .toPlainString() + "%"
    }.getOrDefault("0.00%")

/**
 * Example: total 30 and LP share 2500 give 'total 0.3% / LP share 25%'. Without either value, a
 * quote preview is asked for.
 */
private fun formatAmmFee(totalFeeBps: Int?, lpFeeShareBps: Int?): String {
    val parts = listOfNotNull(
        totalFeeBps?.let { "total ${formatAmmBpsPercent(it.toString())}" },
        lpFeeShareBps?.let { "LP share ${formatAmmBpsPercent(it.toString())}" },
    )
    return parts.takeIf { it.isNotEmpty() }?.joinToString(" / ") ?: "Quote preview required"
}

private fun formatAmmQuoteFee(quote: AmmSwapQuoteResponse, fallback: String): String {
    // The fee asset falls back to the quote's from asset. If that is also missing, the trailing
    // space is trimmed away.
    val amountLabel = quote.fee_amount?.takeIf { it.isNotBlank() }?.let { amount ->
        val asset = quote.fee_asset_code?.takeIf { it.isNotBlank() } ?: quote.from_asset_code.orEmpty()
        "${formatAmmAmount(amount)} $asset".trim()
    }
    val percentLabel = quote.fee_percent?.takeIf { it.isNotBlank() }?.let(::formatAmmPercent)
    val parts = listOfNotNull(amountLabel, percentLabel)
    return parts.takeIf { it.isNotEmpty() }?.joinToString(" / ") ?: fallback
}

/**
 * The value is already a percent and is only rounded to 4 places: '0.123456' gives '0.1235%'.
 * Unparsable text is returned without a % sign.
 */
private fun formatAmmPercent(value: String): String =
    runCatching {
        BigDecimal(value)
            .setScale(4, RoundingMode.HALF_UP)
            .stripTrailingZeros()
            .toPlainString() + "%"
    }.getOrDefault(value)

private fun formatAmmRoute(route: List<String>?, baseLabel: String, quoteLabel: String): String {
    // Blank hops are dropped. An empty or missing route shows the direct path through the pool.
    val hops = route?.filter { it.isNotBlank() }.orEmpty()
    if (hops.isNotEmpty()) return hops.joinToString(" -> ")
    return "$baseLabel -> AMM pool -> $quoteLabel"
}

private fun formatAmmQuoteSource(quote: AmmSwapQuoteResponse?, reserveVersionLabel: String): String {
    // Falls back to a fixed engine label when the quote or its source is missing.
    val source = quote?.source?.takeIf { it.isNotBlank() } ?: "RaldeNor AMM v2"
    return "$source / $reserveVersionLabel"
}

private fun formatAmmPnodeGas(quote: AmmSwapQuoteResponse, fallbackChain: String?): String {
    // The amount prefers the human value over base units, then '0'. The chain falls back to the
    // pair's base chain.
    if (quote.pnode_gas_enabled != true) return "Not required"
    val amount = quote.pnode_gas_amount.takeUnless { it.isNullOrBlank() }
        ?: quote.pnode_gas_amount_base.takeUnless { it.isNullOrBlank() }
        ?: "0"
    val asset = quote.pnode_gas_asset_code?.takeIf { it.isNotBlank() } ?: "PNODE"
    val chain = quote.pnode_gas_chain?.takeIf { it.isNotBlank() } ?: fallbackChain
    return "${formatAmmAmount(amount)} $asset-$chain"
}

/**
 * Known error codes get specific texts, and unknown codes get a generic one. Without an error,
 * open pairs ask for a live quote and closed pairs show their status.
 */
private fun formatAmmQuoteFallback(
    quoteError: String?,
    previewableStatus: Boolean,
    status: String,
): String =
    normalizeAmmQuoteError(quoteError)?.let { code ->
        when (code) {
        "asset_disabled" -> "Swap is disabled for this asset pair"
        "amm_quote_unavailable" -> "AMM liquidity is not available for this pair yet"
        "http_403" -> "AMM proof window is closed"
        "amm_pair_unavailable" -> "AMM liquidity is not available for this pair yet"
        "swap_v2_disabled" -> "AMM proof window is closed"
        "amm_disabled" -> "AMM proof window is closed"
        else -> "Quote preview unavailable"
        }
    } ?: if (previewableStatus) "Live quote required" else "Disabled: pair status $status"

/**
 * These codes disable add preview and execution, and also change the add action text.
 */
private fun isAmmFeatureDisabledQuoteError(quoteError: String?): Boolean =
    normalizeAmmQuoteError(quoteError) in setOf(
        "swap_v2_disabled",
        "amm_disabled",
        "http_403",
    )

private fun normalizeAmmQuoteError(quoteError: String?): String? {
    val raw = quoteError?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    // Example: 'amm.swap_quote:HTTP_403' gives 'http_403'. A trailing ':' leaves the whole raw
    // text, lowercased.
    val code = raw.substringAfterLast(':').trim().ifBlank { raw }
    return code.lowercase()
}

private fun Response<*>.semanticErrorCode(): String? {
    // Reads the error body once. A read failure, non-JSON text or a body without code or error
    // gives null, so the caller falls back to http_<status>. code wins over error.
    val body = try { errorBody()?.string() } catch (e: Exception) { null } ?: return null
    return try {
        val json = JSONObject(body)
        json.optString("code").takeIf { it.isNotBlank() }
            ?: json.optString("error").takeIf { it.isNotBlank() }
    } catch (e: Exception) {
        null
    }
}

/**
 * Zero or negative expiry counts as absent. Example at now = 1000: expiry 1060 gives 'Fresh for
 * 60s', expiry 990 gives 'Expired 10s ago', and expiry 1000 gives 'Expired 0s ago'.
 */
private fun formatAmmQuoteFreshness(
    expiresAt: Long?,
    quoteFallback: String,
    nowEpochSeconds: Long,
): AmmQuoteFreshness =
    expiresAt?.takeIf { it > 0 }?.let { expiresAt ->
        // Значения больше 10^10 считаются миллисекундами
        val expiresAtSeconds = if (expiresAt > 10_000_000_000L) expiresAt / 1_000 else expiresAt
        val remainingSeconds = expiresAtSeconds - nowEpochSeconds
        if (remainingSeconds > 0) {
            AmmQuoteFreshness(
                ttl = "Fresh for ${remainingSeconds}s",
                state = "Fresh quote from server",
                isFresh = true,
            )
        } else {
            AmmQuoteFreshness(
                ttl = "Expired ${-remainingSeconds}s ago",
                state = "Stale quote; refresh required",
                isFresh = false,
            )
        }
    } ?: AmmQuoteFreshness(
        ttl = quoteFallback,
        state = quoteFallback,
        isFresh = false,
    )

/**
 * A blank id is treated like a missing one.
 */
private fun formatAmmProofWindow(proofWindowId: String?, previewableStatus: Boolean): String =
    proofWindowId?.takeIf { it.isNotBlank() }
        ?: if (previewableStatus) "Proof window not named" else "No proof window"

/**
 * Joins the reserve version and update time when present, otherwise reports the pair as not
 * loaded.
 */
private fun formatAmmFreshness(reserveVersion: Long?, updatedAt: String?): String {
    val parts = listOfNotNull(
        reserveVersion?.let { "reserve v$it" },
        updatedAt?.takeIf { it.isNotBlank() }?.let { "updated $it" },
    )
    return parts.takeIf { it.isNotEmpty() }?.joinToString(" / ") ?: "Live pair not loaded"
}
