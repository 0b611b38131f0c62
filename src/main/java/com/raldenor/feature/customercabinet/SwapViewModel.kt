/*
 * Drives the swap screen through one StateFlow of SwapState that every method changes with
 * _state.update. Pure top-level functions derive wallet balances, the max amount and the reason a
 * swap is blocked from that state. Amount edits debounce a quote fetch, and a still-current quote
 * in MANUAL_ARBITRAGE mode chains a micro-arbitrage lookup. Swaps go through requestSwap, then
 * confirmSwap, then executeSwap. Swaps and claims each send an idempotency key and track outcomes
 * that are unknown. Balances and available directions load at init and again in onResume.
 */
package com.raldenor.feature.customercabinet

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.idempotency.IntentFingerprint
import com.raldenor.core.data.idempotency.IntentIdempotencyKey
import com.raldenor.core.data.idempotency.MutationOutcome
import com.raldenor.core.data.repository.ArbitragePairRate
import com.raldenor.core.data.repository.MoneyHubRepository
import com.raldenor.core.data.repository.SwapManualOptions
import com.raldenor.core.data.repository.SwapRepository
import com.raldenor.core.network.api.MoneyHubResponse
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private const val SWAP_DIRECTION_ARG = "direction"
/**
 * Only wallet accounts on this chain are read into swap balances, and the chain is compared
 * case-insensitively.
 */
private const val SWAP_CHAIN = "BSC"
/**
 * Used as the gas asset when a quote leaves its gas asset blank, and as the default counter-asset
 * in swapDirectionFromAsset.
 */
private const val SWAP_GAS_ASSET = "PNODE"
/**
 * Any wallet whose decimals fall outside 0..36 makes the whole balance map invalid.
 */
private const val SWAP_MAX_DECIMALS = 36
/**
 * Maximum length of the amount text after trimming and comma replacement.
 */
private const val SWAP_AMOUNT_INPUT_MAX_LENGTH = 64
/**
 * A price impact strictly above this many basis points (500 = 5%) must be acknowledged before
 * confirmSwap will execute.
 */
const val SWAP_PRICE_IMPACT_WARNING_BPS = 500
/**
 * For this quote source, gas can be taken from the output when the output asset is the gas asset.
 */
private const val SWAP_SOURCE_INTERNAL_AMM = "internal_amm"
/**
 * Any other schemaVersion makes swapWalletAccounts return null, so the balances become
 * Unavailable.
 */
private const val MONEY_HUB_WALLET_SCHEMA = "1.1"

val SwapAssetCodes = listOf("PNODE", "USDT", "BNB", "PLEX")


/**
 * Every ordered pair of distinct codes, so the four assets give 12 directions.
 */
internal val DefaultSwapDirections: List<SwapDirection> = SwapAssetCodes.flatMap { from ->
    SwapAssetCodes.filter { to -> to != from }.map { to -> SwapDirection(from, to) }
}

/**
 * Digits with at most one dot, and either side of the dot may be empty. So "", ".", "5." and ".5"
 * all pass, and canonicalSwapAmount tidies the dot later.
 */
private val SWAP_AMOUNT_INPUT = Regex("^[0-9]*\\.?[0-9]*$")

/**
 * Returns the cleaned text, or null when it is too long or malformed. For example, " 1,5 " becomes
 * "1.5", while "1.2.3" gives null, which setAmount turns into amountInputRejected.
 */
fun normalizeSwapAmountInput(raw: String): String? {
    val clean = raw.trim().replace(',', '.')
    return clean.takeIf { it.length <= SWAP_AMOUNT_INPUT_MAX_LENGTH && it.matches(SWAP_AMOUNT_INPUT) }
}

/**
 * Makes a dot-edged input parseable: ".5" becomes "0.5", "5." becomes "5", and "." becomes "0."
 * and then "0".
 */
fun canonicalSwapAmount(text: String): String {
    var value = text
    if (value.startsWith('.')) value = "0$value"
    if (value.endsWith('.')) value = value.dropLast(1)
    return value
}

fun swapPriceImpactHigh(priceImpactBps: String): Boolean {
    // An unparseable impact counts as zero, so it never triggers the warning. The comparison is
    // strict, so exactly 500 is not high.
    val impact = priceImpactBps.toBigDecimalOrNull() ?: BigDecimal.ZERO

    return impact > BigDecimal(SWAP_PRICE_IMPACT_WARNING_BPS)
}

/**
 * Builds a map from uppercase asset code to account, using BSC wallet accounts only. A missing
 * asset code or decimals value, an unparseable amount, a negative balance, available above total,
 * or a repeated asset makes the result null as a whole, never a partial map.
 */
fun swapWalletAccounts(hub: MoneyHubResponse): Map<String, SwapWalletAccount>? {
    if (hub.schemaVersion != MONEY_HUB_WALLET_SCHEMA) return null

    val accounts = mutableMapOf<String, SwapWalletAccount>()

    for (account in hub.accounts) {
        if (account.kind != "wallet") continue

        if (!account.chain.equals(SWAP_CHAIN, ignoreCase = true)) continue

        val asset = account.assetCode?.uppercase(Locale.US) ?: return null
        val decimals = account.decimals ?: return null
        val available = runCatching { BigDecimal(account.available) }.getOrNull() ?: return null
        // total is optional. When it is present but unparseable, the whole map is rejected.
        val total = account.total?.let { runCatching { BigDecimal(it) }.getOrNull() ?: return null }

        if (decimals !in 0..SWAP_MAX_DECIMALS || available.signum() < 0) return null

        if (total != null && available > total) return null

        // put returns the previous value, so a second wallet for the same asset aborts with null.
        // This includes codes such as "usdt" and "USDT" that match after uppercasing.
        if (accounts.put(
                asset,
                SwapWalletAccount(
                    available = available,
                    decimals = decimals,
                ),
            ) != null
        ) {
            return null
        }
    }

    return accounts
}

/**
 * Checks run in a fixed order and the first failing one wins. For example, balances that are still
 * loading are reported before a stale quote. nowSec is in epoch seconds, the same unit as
 * quoteExpiry.
 */
fun swapBlockReason(s: SwapState, nowSec: Long): SwapBlockReason {
    if (s.isExecuting) return SwapBlockReason.BUSY

    if (s.amountText.isBlank()) return SwapBlockReason.ENTER_AMOUNT

    // An input of "." canonicalises to "0", so it ends at the ENTER_AMOUNT check below rather than
    // INVALID_AMOUNT.
    val amount = canonicalSwapAmount(s.amountText).toBigDecimalOrNull() ?: return SwapBlockReason.INVALID_AMOUNT

    if (amount.signum() <= 0) return SwapBlockReason.ENTER_AMOUNT

    val accounts = when (val balances = s.balances) {
        SwapWalletBalances.Loading -> return SwapBlockReason.BALANCE_LOADING

        SwapWalletBalances.Unavailable -> return SwapBlockReason.BALANCE_UNAVAILABLE

        is SwapWalletBalances.Ready -> balances.accounts
    }

    // A missing source wallet is treated as a zero balance.
    val account = accounts[s.direction.fromAsset] ?: return SwapBlockReason.INSUFFICIENT_BALANCE
    // After stripping trailing zeros the scale counts only real fractional digits. "1.50" has
    // scale 1, so it passes for an asset with 1 decimal, and "100" has scale -2.
    if (amount.stripTrailingZeros().scale() > account.decimals) return SwapBlockReason.TOO_MANY_DECIMALS

    if (account.available < amount) return SwapBlockReason.INSUFFICIENT_BALANCE

    // The quote must be for exactly the direction and amount text shown now. The amount is
    // compared as text, so a quote for "1" does not cover "1.0".
    if (s.isQuoteLoading || s.quotedDirection != s.direction || s.quotedAmountText != s.amountText) {
        return SwapBlockReason.QUOTE_PENDING
    }

    val toAmount = s.quoteToAmount.toBigDecimalOrNull()
    if (toAmount == null || toAmount.signum() <= 0) return SwapBlockReason.QUOTE_PENDING

    // A quote that expires exactly at nowSec already counts as expired.
    if (s.quoteExpiry <= nowSec) return SwapBlockReason.QUOTE_EXPIRED

    // An unparseable gas amount blocks the swap as QUOTE_PENDING rather than being ignored.
    if (s.quotePnodeGasEnabled) {
        val gasAmount = s.quotePnodeGasAmount.toBigDecimalOrNull() ?: return SwapBlockReason.QUOTE_PENDING

        val gasAsset = s.quotePnodeGasAsset.ifBlank { SWAP_GAS_ASSET }.uppercase(Locale.US)

        // Here gas is taken from the output, so the output must strictly exceed the gas. An output
        // of 3 with gas of 3 is blocked.
        if (s.quoteSource == SWAP_SOURCE_INTERNAL_AMM && s.direction.toAsset == gasAsset) {
            if (toAmount <= gasAmount) return SwapBlockReason.GAS_EXCEEDS_OUTPUT
        } else {
            // Otherwise gas is paid from the wallet. When the gas asset is also the source asset,
            // the wallet must cover both. With 10 PNODE available, an amount of 9.5 and gas of 1,
            // the swap needs 10.5, so it is blocked with INSUFFICIENT_GAS.
            val gasAvailable = accounts[gasAsset]?.available ?: BigDecimal.ZERO
            val requiredGas = if (gasAsset == s.direction.fromAsset) {
                amount + gasAmount
            } else {
                gasAmount
            }

            if (gasAvailable < requiredGas) return SwapBlockReason.INSUFFICIENT_GAS
        }
    }

    return SwapBlockReason.NONE
}

/**
 * Returns the largest spendable source amount as a plain string, truncated to the asset's
 * decimals. It returns null if balances are not ready, the wallet is missing, or nothing remains
 * after gas. For example, 10.123456789 available with 6 decimals and no gas gives "10.123456".
 */
fun swapMaxAmount(s: SwapState): String? {
    val accounts = (s.balances as? SwapWalletBalances.Ready)?.accounts ?: return null

    val account = accounts[s.direction.fromAsset] ?: return null
    var maxSpendable = account.available

    // An unparseable gas amount counts as no gas here, unlike swapBlockReason, which blocks on it.
    val gasAmount = if (s.quotePnodeGasEnabled) s.quotePnodeGasAmount.toBigDecimalOrNull() else null
    val gasAsset = s.quotePnodeGasAsset.ifBlank { SWAP_GAS_ASSET }.uppercase(Locale.US)

    val gasFromOutput = s.quoteSource == SWAP_SOURCE_INTERNAL_AMM && s.direction.toAsset == gasAsset

    // Gas is subtracted only when it is paid from the source wallet. This is the same condition
    // under which swapBlockReason adds the gas to the amount.
    if (gasAmount != null && gasAsset == s.direction.fromAsset && !gasFromOutput) {
        maxSpendable -= gasAmount
    }

    if (maxSpendable.signum() <= 0) return null

    return maxSpendable.setScale(account.decimals, RoundingMode.DOWN).stripTrailingZeros().toPlainString()
}

/**
 * Picks a default direction for an asset. The gas asset pairs with USDT, and any other code pairs
 * with the gas asset. So "bnb" gives "bnb_to_pnode" and "pnode" gives "pnode_to_usdt", while codes
 * that are not 2 to 12 uppercase letters or digits give null.
 */
fun swapDirectionFromAsset(asset: String): String? {
    val from = asset.uppercase(Locale.US)
    if (!from.matches(Regex("[A-Z0-9]{2,12}"))) return null

    val to = if (from == SWAP_GAS_ASSET) "USDT" else SWAP_GAS_ASSET
    return SwapDirection.fromAssets(from, to)?.apiValue
}

internal fun ArbitragePairRate.isTradeable(): Boolean =
    isOpenAmmPairStatus(status)

// Clears every quote-derived field; the componentN() arguments keep the remaining state unchanged.
internal fun SwapState.withoutQuote(): SwapState =
    copy(
        component1(),
        component2(),
        component3(),
        component4(),
        component5(),
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        false,
        "",
        "",
        "",
        "",
        "",
        "",
        null,
        0L,
        false,
        null,
        component26(),
        component27(),
        component28(),
        component29(),
        null,
        component31(),
        false,
        component33(),
        component34(),
        component35(),
        null,
        "",
        false,
        false,
        false,
    )

/**
 * Shared by claimMicroArbitrage and hasMicroOpportunity, so both accept the same statuses. A blank
 * status counts as claimable.
 */
internal fun isMicroOpportunityClaimable(status: String): Boolean =
    status.isBlank() || status.equals("published", ignoreCase = true) || status.equals("available", ignoreCase = true) || status.equals("open", ignoreCase = true)

/**
 * getQuote, executeSwap and the executeSwap fingerprint all use options built here from the
 * current mode and condition.
 */
internal fun SwapState.manualOptions(): SwapManualOptions =
    SwapManualOptions(
        executionMode = executionMode.apiValue,
        conditionType = conditionType,
    )

@HiltViewModel
class SwapViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val swapRepository: SwapRepository,
    private val moneyHubRepository: MoneyHubRepository,
) : ViewModel() {

    // An absent or malformed "direction" argument falls back to PNODE_TO_USDT. Any two distinct
    // non-blank assets are accepted, even ones the server does not offer later.
    private val initialDirection: SwapDirection =
        SwapDirection.fromApiValue(savedStateHandle.get<String>("direction"))
            ?: SwapDirection.PNODE_TO_USDT

    private val _state = MutableStateFlow(SwapState(direction = initialDirection))
    val state: StateFlow<SwapState> = _state.asStateFlow()

    private val swapKey = IntentIdempotencyKey(savedStateHandle, "swap_v2", "android-swap-v2-")
    private val microArbitrageKey =
        IntentIdempotencyKey(savedStateHandle, "micro_arbitrage", "android-micro-arb-")

    // quoteJob and balanceJob are cancelled before each relaunch, so only the latest run writes
    // state. directionsJob is never cancelled; onResume only checks whether it is active.
    private var quoteJob: Job? = null
    private var balanceJob: Job? = null
    private var directionsJob: Job? = null
    // True once the available directions have been loaded from the server.
    private var directionsLoadedFromServer = false
    // Set on the first onResume.
    private var resumedOnce = false

    // onResume relies on the Loading balance state and directionsLoadedFromServer so it does not
    // repeat these loads while they are still needed.
    init {
        loadBalances()
        loadAvailableDirections()
    }

    // Collects the assets and both directions of every tradeable pair whose codes are distinct and
    // non-blank. For example, one BNB/USDT pair yields BNB→USDT and USDT→BNB.
    private fun loadAvailableDirections() {
        directionsJob = viewModelScope.launch {
            // A failed request leaves the lists, the quote and directionsLoadedFromServer
            // unchanged.
            val pairs = swapRepository.getArbitragePairRates().getOrNull() ?: return@launch
            val tradeable = pairs.filter { it.isTradeable() }
            val assets = mutableSetOf<String>()
            val directions = mutableListOf<SwapDirection>()
            tradeable.forEach { pair ->
                val base = pair.baseAssetCode.trim().uppercase()
                val quote = pair.quoteAssetCode.trim().uppercase()
                if (base.isBlank() || quote.isBlank() || base == quote) return@forEach
                assets += base
                assets += quote
                directions += SwapDirection(base, quote)
                directions += SwapDirection(quote, base)
            }
            // With no usable pairs, only the quote is dropped. availableAssets,
            // availableDirections and direction keep their previous values.
            if (assets.size < 2 || directions.isEmpty()) {
                quoteJob?.cancel()
                _state.update { st -> st.withoutQuote() }
                return@launch
            }
            val hadServerDirections = directionsLoadedFromServer
            directionsLoadedFromServer = true
            val current = _state.value
            // A direction counts as gone only on a later server load, and only if it was listed
            // before and is missing now. Its quote is cleared, but the direction itself is kept.
            val directionGone = hadServerDirections &&
                current.direction in current.availableDirections &&
                current.direction !in directions
            if (directionGone) {
                quoteJob?.cancel()
            }
            _state.update { st ->
                val next = st.copy(
                    availableAssets = assets.toList(),
                    availableDirections = directions,
                )
                if (directionGone) next.withoutQuote() else next
            }
        }
    }

    // Rejected input leaves amountText as it was and only raises amountInputRejected. Accepted
    // input keeps the old quote fields until a new quote arrives. swapBlockReason reports
    // QUOTE_PENDING in the meantime because quotedAmountText no longer matches.
    fun setAmount(text: String) {
        val normalized = normalizeSwapAmountInput(text) ?: run {
            _state.update { it.copy(amountInputRejected = true) }
            return
        }
        _state.update {
            it.copy(
                amountText = normalized,
                quoteError = null,
                success = false,
                executionResult = null,
                microOpportunity = null,
                microClaim = null,
                isMicroOpportunityLoading = false,
                isMicroClaiming = false,
                microError = null,
                amountInputRejected = false,
            )
        }
        scheduleQuote()
    }

    // fromAssets returns null only for equal or blank assets, and then the direction stays as it
    // is. setDirection empties the amount, so no quote is requested until a new amount is entered.
    fun flipDirection() {
        val current = _state.value.direction
        val next = SwapDirection.fromAssets(current.toAsset, current.fromAsset)
        setDirection(next ?: current)
    }

    // Selecting the current mode does nothing. Otherwise the quote and micro-arbitrage results are
    // wiped and a new quote is requested for the same amount. quotedDirection and quotedAmountText
    // stay in place, but the emptied quoteToAmount keeps swapBlockReason at QUOTE_PENDING until
    // the new quote lands.
    fun setExecutionMode(mode: SwapExecutionMode) {
        if (_state.value.executionMode == mode) return
        _state.update {
            it.copy(
                executionMode = mode,
                conditionType = "market",
                quoteToAmount = "",
                quoteFeeAmount = "",
                quoteFeeAsset = "",
                quoteRate = "",
                quoteRoute = "",
                quoteSource = "",
                quotePriceImpactBps = "",
                quoteSlippageBps = "",
                quotePnodeGasEnabled = false,
                quotePnodeGasAmount = "",
                quotePnodeGasAsset = "",
                quotePnodeGasChain = "",
                quoteExecutionMode = "",
                quoteConditionType = "",
                quoteConditionalSupport = "",
                quoteExternalMarketComparison = null,
                quoteExpiry = 0L,
                quoteError = null,
                success = false,
                executeError = null,
                executionResult = null,
                microOpportunity = null,
                microClaim = null,
                isMicroOpportunityLoading = false,
                isMicroClaiming = false,
                microError = null,
            )
        }
        scheduleQuote()
    }

    // Assets missing from availableAssets are ignored. Picking the current target as the source
    // moves the target to the first other available asset. With USDT→BNB and assets [PNODE, USDT,
    // BNB], picking BNB gives BNB→PNODE.
    fun setFromAsset(asset: String) {
        val upper = asset.uppercase()
        val st = _state.value
        if (upper !in st.availableAssets) return
        val current = st.direction
        val toAsset = when (upper) {
            current.toAsset -> st.availableAssets.firstOrNull { it != upper } ?: upper
            else -> current.toAsset
        }
        setDirection(SwapDirection.fromAssets(upper, toAsset) ?: return)
    }

    // Mirrors setFromAsset. Picking the current source as the target moves the source to the first
    // other available asset.
    fun setToAsset(asset: String) {
        val upper = asset.uppercase()
        val st = _state.value
        if (upper !in st.availableAssets) return
        val current = st.direction
        val fromAsset = when (upper) {
            current.fromAsset -> st.availableAssets.firstOrNull { it != upper } ?: upper
            else -> current.fromAsset
        }
        setDirection(SwapDirection.fromAssets(fromAsset, upper) ?: return)
    }

    // Empties the amount, the quote-match markers and the confirmation state along with the
    // results. No quote is scheduled because there is no amount to quote.
    private fun setDirection(direction: SwapDirection) {
        _state.update {
            it.copy(
                direction = direction,
                amountText = "",
                quoteToAmount = "",
                quoteFeeAmount = "",
                quoteFeeAsset = "",
                quoteRate = "",
                quoteRoute = "",
                quoteSource = "",
                quotePriceImpactBps = "",
                quoteSlippageBps = "",
                quotePnodeGasEnabled = false,
                quotePnodeGasAmount = "",
                quotePnodeGasAsset = "",
                quotePnodeGasChain = "",
                quoteExecutionMode = "",
                quoteConditionType = "",
                quoteConditionalSupport = "",
                quoteExpiry = 0L,
                quoteError = null,
                success = false,
                executeError = null,
                executionResult = null,
                microOpportunity = null,
                microClaim = null,
                isMicroOpportunityLoading = false,
                isMicroClaiming = false,
                microError = null,
                quotedDirection = null,
                quotedAmountText = "",
                amountInputRejected = false,
                confirmVisible = false,
                highImpactAcknowledged = false,
            )
        }
    }

    // Cancels any pending quote first. A missing or non-positive amount clears the quote output at
    // once. Otherwise the fetch waits 400 ms, so a burst of edits ends in a single request.
    private fun scheduleQuote() {
        quoteJob?.cancel()
        val amount = _state.value.amountText.toDoubleOrNull() ?: 0.0
        if (amount <= 0) {
            _state.update {
                it.copy(
                    quoteToAmount = "",
                    quoteFeeAmount = "",
                    quoteFeeAsset = "",
                    quoteRate = "",
                    quoteRoute = "",
                    quoteSource = "",
                    quotePriceImpactBps = "",
                    quoteSlippageBps = "",
                    quotePnodeGasEnabled = false,
                    quotePnodeGasAmount = "",
                    quotePnodeGasAsset = "",
                    quotePnodeGasChain = "",
                    quoteExecutionMode = "",
                    quoteConditionType = "",
                    quoteConditionalSupport = "",
                    quoteExternalMarketComparison = null,
                    quoteExpiry = 0L,
                    isQuoteLoading = false,
                    success = false,
                    executionResult = null,
                    microOpportunity = null,
                    microClaim = null,
                    isMicroOpportunityLoading = false,
                    isMicroClaiming = false,
                    microError = null,
                )
            }
            return
        }
        quoteJob = viewModelScope.launch {
            // If a newer call cancels this job during the delay, fetchQuote never runs.
            delay(400)
            fetchQuote()
        }
    }

    // Reads the state after the debounce, so it quotes the latest direction and amount. It tags
    // the result with them in quotedDirection and quotedAmountText. A failure keeps the old quote
    // fields but blanks quotedAmountText, which makes swapBlockReason report QUOTE_PENDING.
    private suspend fun fetchQuote() {
        val snapshot = _state.value
        _state.update { it.copy(isQuoteLoading = true, quoteError = null) }

        try {
            swapRepository.getQuote(
                snapshot.direction.apiValue,
                canonicalSwapAmount(snapshot.amountText),
                snapshot.manualOptions(),
            )
                .onSuccess { quote ->
                    _state.update {
                        it.copy(
                            quoteToAmount = quote.toAmount,
                            quoteFeeAmount = quote.feeAmount,
                            quoteFeeAsset = quote.feeAssetCode,
                            quoteRate = quote.rate,
                            quoteRoute = quote.route.joinToString(" -> "),
                            quoteSource = quote.source,
                            quotePriceImpactBps = quote.priceImpactBps,
                            quoteSlippageBps = quote.slippageBps,
                            quotePnodeGasEnabled = quote.pnodeGasEnabled,
                            quotePnodeGasAmount = quote.pnodeGasAmount,
                            quotePnodeGasAsset = quote.pnodeGasAssetCode,
                            quotePnodeGasChain = quote.pnodeGasChain,
                            quoteExecutionMode = quote.executionMode,
                            quoteConditionType = quote.conditionType,
                            quoteConditionalSupport = quote.conditionalSupport,
                            quoteExternalMarketComparison = quote.externalMarketComparison,
                            quoteExpiry = quote.expiresAt,
                            isQuoteLoading = false,
                            quotedDirection = snapshot.direction,
                            quotedAmountText = snapshot.amountText,
                        )
                    }
                    // The lookup runs only if the quote is unexpired (epoch seconds), still
                    // matches the input, and the mode at this point is MANUAL_ARBITRAGE.
                    val current = _state.value
                    val quoteStillCurrent = current.direction == snapshot.direction &&
                        current.amountText == snapshot.amountText
                    if (quote.expiresAt > System.currentTimeMillis() / 1000 &&
                        quoteStillCurrent &&
                        current.executionMode == SwapExecutionMode.MANUAL_ARBITRAGE
                    ) {
                        fetchMicroArbitrageOpportunity(snapshot.direction, snapshot.amountText)
                    }
                }
                .onFailure { err ->
                    _state.update {
                        it.copy(
                            quoteExecutionMode = "",
                            quoteConditionType = "",
                            quoteConditionalSupport = "",
                            isQuoteLoading = false,
                            quoteError = err.message ?: "Failed to get quote",
                            microOpportunity = null,
                            isMicroOpportunityLoading = false,
                            microError = null,
                            quotedAmountText = "",
                        )
                    }
                }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation by a newer request stops the coroutine instead of
            // showing up as a network error. The same pattern appears in every launch below.
            throw e
        } catch (e: Exception) {
            _state.update {
                it.copy(
                    quoteExecutionMode = "",
                    quoteConditionType = "",
                    quoteConditionalSupport = "",
                    isQuoteLoading = false,
                    quoteError = e.message ?: "Network error",
                    microOpportunity = null,
                    isMicroOpportunityLoading = false,
                    microError = null,
                    quotedAmountText = "",
                )
            }
        }
    }

    // Both failure paths and the success path check direction and amount again after the call.
    // They drop the result if the input has changed, so a slow response cannot overwrite the state
    // of a newer lookup. Amounts that do not parse as a number are skipped.
    private suspend fun fetchMicroArbitrageOpportunity(direction: SwapDirection, amount: String) {
        if (amount.toDoubleOrNull() == null) return
        _state.update { it.copy(microOpportunity = null, isMicroOpportunityLoading = true, microError = null) }
        val result = try {
            swapRepository.getMicroArbitrageOpportunity(direction.apiValue, amount)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val current = _state.value
            if (current.direction != direction || current.amountText != amount) return
            _state.update {
                it.copy(
                    microOpportunity = null,
                    isMicroOpportunityLoading = false,
                    microError = e.message ?: "micro_arbitrage_unavailable",
                )
            }
            return
        }
        val current = _state.value
        if (current.direction != direction || current.amountText != amount) return
        result
            .onSuccess { opportunity ->
                _state.update {
                    it.copy(microOpportunity = opportunity, isMicroOpportunityLoading = false, microError = null)
                }
            }
            .onFailure { err ->
                _state.update {
                    it.copy(
                        microOpportunity = null,
                        isMicroOpportunityLoading = false,
                        microError = err.message ?: "micro_arbitrage_unavailable",
                    )
                }
            }
    }

    // Runs only in MANUAL_ARBITRAGE mode with a numeric amount. The launched job is not stored, so
    // it can overlap one started from fetchQuote; the input check inside still drops results for
    // old input.
    fun refreshMicroArbitrageOpportunity() {
        val st = _state.value
        if (st.executionMode != SwapExecutionMode.MANUAL_ARBITRAGE) return
        if (st.amountText.toDoubleOrNull() == null) return
        viewModelScope.launch {
            fetchMicroArbitrageOpportunity(st.direction, st.amountText)
        }
    }

    // Requires an opportunity, no claim already running, an unexpiry time still ahead (epoch
    // seconds) and a claimable status. The key is derived from the opportunity id.
    fun claimMicroArbitrage() {
        val snapshot = _state.value
        val opportunity = snapshot.microOpportunity ?: return
        if (snapshot.isMicroClaiming) return
        if (opportunity.expiresAt <= System.currentTimeMillis() / 1000) {
            _state.update { it.copy(microError = "micro_arbitrage_stale") }
            return
        }
        if (!isMicroOpportunityClaimable(opportunity.status)) {
            _state.update { it.copy(microError = "micro_arbitrage_unavailable") }
            return
        }
        val key = microArbitrageKey.keyFor(opportunity.opportunityId)
        // Read before the call, so a failure after an earlier unknown outcome for this key is also
        // reported as unknown rather than as a plain error.
        val previousAttemptUnknown = microArbitrageKey.isOutcomeUnknown(key)
        _state.update { it.copy(isMicroClaiming = true, microError = null) }
        viewModelScope.launch {
            try {
                swapRepository.claimMicroArbitrage(opportunity.opportunityId, key)
                    .onSuccess { claim ->
                        microArbitrageKey.complete(key)
                        _state.update {
                            it.copy(
                                microOpportunity = null,
                                microClaim = claim,
                                isMicroClaiming = false,
                                microError = null,
                            )
                        }
                        // After a claim, micro-arbitrage is looked up again for the same direction
                        // and amount. The input check inside drops the result if the user has
                        // moved on.
                        fetchMicroArbitrageOpportunity(snapshot.direction, snapshot.amountText)
                    }
                    .onFailure { err ->
                        if (err.message == "micro_arbitrage_already_claimed") {
                            microArbitrageKey.complete(key)
                            _state.update { it.copy(isMicroClaiming = false, microError = err.message) }
                            fetchMicroArbitrageOpportunity(snapshot.direction, snapshot.amountText)
                        } else if (MutationOutcome.isUnknown(err) || previousAttemptUnknown) {
                            microArbitrageKey.markOutcomeUnknown(key)
                            _state.update {
                                it.copy(isMicroClaiming = false, microError = "operation_outcome_unknown")
                            }
                        } else {
                            _state.update {
                                it.copy(
                                    isMicroClaiming = false,
                                    microError = err.message ?: "micro_arbitrage_claim_failed",
                                )
                            }
                        }
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        isMicroClaiming = false,
                        microError = e.message ?: "micro_arbitrage_claim_failed",
                    )
                }
            }
        }
    }

    // Needs an idle state, an amount and an unexpired quote. The key comes from a fingerprint of
    // direction, amount and manual options, so the same intent always yields the same fingerprint.
    // The quoted output amount is sent with the request.
    fun executeSwap() {
        val snapshot = _state.value
        if (snapshot.isExecuting || snapshot.amountText.isBlank() || snapshot.quoteToAmount.isBlank()) return
        if (snapshot.quoteExpiry <= System.currentTimeMillis() / 1000) {
            _state.update { it.copy(executeError = "quote_expired") }
            return
        }
        val options = snapshot.manualOptions()
        val key = swapKey.keyFor(
            IntentFingerprint.of(
                snapshot.direction.apiValue,
                IntentFingerprint.amount(snapshot.amountText),
                options.executionMode,
                options.conditionType,
                options.limitPrice,
                options.stopPrice,
            ),
        )
        // Read before the call, so a failure after an earlier unknown outcome is reported as
        // operation_outcome_unknown again.
        val previousAttemptUnknown = swapKey.isOutcomeUnknown(key)
        _state.update { it.copy(isExecuting = true, executeError = null) }
        viewModelScope.launch {
            try {
                swapRepository.executeSwap(
                    snapshot.direction.apiValue,
                    canonicalSwapAmount(snapshot.amountText),
                    snapshot.quoteToAmount,
                    options,
                    key,
                ).onSuccess { result ->
                    swapKey.complete(key)
                    _state.update {
                        it.copy(
                            isExecuting = false,
                            success = false,
                            executeError = null,
                            executionResult = result,
                        )
                    }
                    loadBalances()
                }.onFailure { err ->
                    if (err.message == "idempotency_key_conflict") {
                        swapKey.complete(key)
                        _state.update { it.copy(isExecuting = false, executeError = err.message) }
                        loadBalances()
                    } else if (MutationOutcome.isUnknown(err) || previousAttemptUnknown) {
                        swapKey.markOutcomeUnknown(key)
                        _state.update { it.copy(isExecuting = false, executeError = "operation_outcome_unknown") }
                    } else {
                        _state.update { it.copy(isExecuting = false, executeError = err.message ?: "Swap failed") }
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isExecuting = false, executeError = e.message ?: "Network error") }
            }
        }
    }

    fun clearExecuteError() {
        _state.update { it.copy(executeError = null) }
    }

    fun clearMicroError() {
        _state.update { it.copy(microError = null) }
    }

    // Cancels any earlier load, so only the newest response sets balances. A failed request and a
    // hub that swapWalletAccounts rejects both end as Unavailable. checkNotNull turns the null
    // into a failure for fold.
    fun loadBalances() {
        balanceJob?.cancel()
        balanceJob = viewModelScope.launch {
            val resp = moneyHubRepository.getMoneyHub().getOrNull()
            val balances = if (resp == null) {
                SwapWalletBalances.Unavailable
            } else {
                runCatching { checkNotNull(swapWalletAccounts(resp)) }
                    .fold(
                        onSuccess = { SwapWalletBalances.Ready(it) },
                        onFailure = { SwapWalletBalances.Unavailable },
                    )
            }
            _state.update { it.copy(balances = balances) }
        }
    }

    fun onResume() {
        // Skip while the init-time balance load has not finished yet.
        if (_state.value.balances !is SwapWalletBalances.Loading) loadBalances()
        val snapshot = _state.value
        // A positive amount with quoteExpiry 0, meaning it was never quoted or the quote was
        // cleared, also counts as expired and gets a fresh quote.
        val quoteExpired = (snapshot.amountText.toDoubleOrNull() ?: 0.0) > 0 &&
            snapshot.quoteExpiry <= System.currentTimeMillis() / 1000
        if (quoteExpired) refreshQuote()
        // On the first resume, skip the reload if init already loaded the directions from the server.
        val isInitialResume = !resumedOnce
        resumedOnce = true
        val directionsJobActive = directionsJob?.isActive == true
        // If the init load failed or was skipped, directionsLoadedFromServer is still false, so
        // even the first resume retries.
        if (!directionsJobActive && !(isInitialResume && directionsLoadedFromServer)) {
            loadAvailableDirections()
        }
    }

    // Unlike scheduleQuote, there is no debounce, and a non-positive amount is ignored instead of
    // clearing the quote.
    fun refreshQuote() {
        val amount = _state.value.amountText.toDoubleOrNull() ?: 0.0
        if (amount <= 0) return
        quoteJob?.cancel()
        quoteJob = viewModelScope.launch { fetchQuote() }
    }

    // Goes through setAmount, so the max is normalised and requoted like typed input.
    fun setMax() {
        val max = swapMaxAmount(_state.value) ?: return
        setAmount(max)
    }

    // Opens the confirmation with acknowledgement reset only when nothing blocks. An expired quote
    // is refreshed instead, and other reasons leave the state unchanged.
    fun requestSwap(nowSec: Long = System.currentTimeMillis() / 1000) {
        when (swapBlockReason(_state.value, nowSec)) {
            SwapBlockReason.NONE -> _state.update {
                it.copy(confirmVisible = true, highImpactAcknowledged = false)
            }
            SwapBlockReason.QUOTE_EXPIRED -> refreshQuote()
            else -> {}
        }
    }

    fun setHighImpactAcknowledged(value: Boolean) {
        _state.update { it.copy(highImpactAcknowledged = value) }
    }

    fun dismissConfirm() {
        _state.update { it.copy(confirmVisible = false, highImpactAcknowledged = false) }
    }

    // Validates again because the state may have changed while the dialog was open, and any block
    // closes the dialog. High impact without acknowledgement keeps the dialog open. executeSwap
    // then checks expiry against the system clock, not nowSec.
    fun confirmSwap(nowSec: Long = System.currentTimeMillis() / 1000) {
        val snapshot = _state.value
        if (!snapshot.confirmVisible) return
        val reason = swapBlockReason(snapshot, nowSec)
        if (reason != SwapBlockReason.NONE) {
            _state.update { it.copy(confirmVisible = false, highImpactAcknowledged = false) }
            if (reason == SwapBlockReason.QUOTE_EXPIRED) {
                refreshQuote()
            }
            return
        }
        if (swapPriceImpactHigh(snapshot.quotePriceImpactBps) &&
            !snapshot.highImpactAcknowledged
        ) {
            return
        }
        _state.update { it.copy(confirmVisible = false, highImpactAcknowledged = false) }
        executeSwap()
    }

    // Recomputed from the current state and clock on every read, so it is not observable through
    // the flow. It is true when the quoted output parses as positive and has not expired.
    val hasQuote: Boolean
        get() {
            val now = System.currentTimeMillis() / 1000
            val snapshot = _state.value
            return snapshot.quoteToAmount.isNotBlank() &&
                (snapshot.quoteToAmount.toDoubleOrNull() ?: 0.0) > 0 &&
                snapshot.quoteExpiry > now
        }

    // Uses the same expiry and claimable-status tests as claimMicroArbitrage, so it is true
    // exactly when a claim would pass those checks.
    val hasMicroOpportunity: Boolean
        get() {
            val opportunity = _state.value.microOpportunity ?: return false
            return opportunity.expiresAt > System.currentTimeMillis() / 1000 &&
                isMicroOpportunityClaimable(opportunity.status)
        }
}
