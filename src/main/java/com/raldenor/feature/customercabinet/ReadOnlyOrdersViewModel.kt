/*
 * Formats pool prices to the market tick, maps practice drafts to and from a unit drawing plane,
 * and keeps all orders-screen state in one StateFlow. The view model first loads the public
 * catalog and price. It guards async work in three ways: catalogJob and priceJob are cancelled on
 * reload, revision rises on every live reset so live replies from an earlier actor or session are
 * dropped, and previewToken rises on every draft, mode, market or session change so an old preview
 * cannot become READY. The practice plane moves through CHOOSE, DRAW, CONFIRM and RESULT. Each
 * gesture carries a ReadOnlyPlaneContext that must still match the current screen.
 */
package com.raldenor.feature.customercabinet

import android.os.SystemClock
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.idempotency.IntentIdempotencyKey
import com.raldenor.core.data.repository.CANCELABLE_ORDER_STATES
import com.raldenor.core.data.repository.ExchangeMarket
import com.raldenor.core.data.repository.ExchangeOrder
import com.raldenor.core.data.repository.ExchangeOrderDraft
import com.raldenor.core.data.repository.ExchangeOrdersRepository
import com.raldenor.core.data.repository.exchangeDefaultTimeInForce
import com.raldenor.core.network.api.ReadOnlyExchangeApi
import com.raldenor.core.network.api.ReadOnlyExchangeMarket
import com.raldenor.core.network.api.ReadOnlyExchangeWire
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The price axis runs from PLANE_PRICE_TOP times the reference down by PLANE_PRICE_SPAN times it,
 * so from 1.1 to 0.9 of the reference; amounts start at PLANE_QUANTITY_MIN.
 */
val PLANE_PRICE_TOP: BigDecimal = BigDecimal("1.1")
val PLANE_PRICE_SPAN: BigDecimal = BigDecimal("0.2")
val PLANE_QUANTITY_MIN: BigDecimal = BigDecimal("0.1")

/**
 * Returns null when there is no market, or when the price is not a plain positive decimal with no
 * sign, exponent or leading zeros, at most 78 integer digits and at most 36 fraction digits. With
 * a tick of 0.05, "123.456" gives 123.456 / 0.05 = 2469.12, cut to 2469 ticks, so "123.45"; "0.01"
 * cuts to zero ticks.
 */
fun readOnlyPriceForDisplay(price: String, market: ReadOnlyExchangeMarket?): String? {
    market ?: return null
    if (!price.matches(Regex("(?:0|[1-9][0-9]{0,77})(?:\\.[0-9]{1,36})?"))) return null
    val raw = price.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return null
    // Without a valid tick the price is not snapped to any grid.
    val tick = readOnlyPriceTick(market)
        ?: return readOnlyPriceApproximate(raw)
    // Round down to a whole number of ticks; fall back to an approximation when that reaches zero.
    val rounded = raw.divide(tick, 0, RoundingMode.DOWN).multiply(tick)
    return if (rounded.signum() > 0) rounded.stripTrailingZeros().toPlainString()
    else readOnlyPriceApproximate(raw)
}

/**
 * Cuts to 8 significant digits toward zero and adds an approximately-equal sign, e.g. 0.0123456789
 * shows as "≈ 0.012345678".
 */
private fun readOnlyPriceApproximate(raw: java.math.BigDecimal): String =
    "\u2248 ${raw.round(MathContext(8, RoundingMode.DOWN)).stripTrailingZeros().toPlainString()}"

/**
 * Builds the tick as mantissa × 10^-scale, e.g. mantissa "25" with scale 3 gives 0.025. A missing
 * mantissa, one starting with zero or one longer than 78 digits yields null, as does a scale
 * outside 0 to 36.
 */
fun readOnlyPriceTick(market: ReadOnlyExchangeMarket?): java.math.BigDecimal? {
    val current = market ?: return null
    val mantissa = current.priceTickMantissa
        ?.takeIf { it.matches(Regex("[1-9][0-9]{0,77}")) }
        ?.toBigDecimalOrNull()
        ?: return null
    val scale = current.priceTickScale?.takeIf { it in 0..36 } ?: return null
    return mantissa.movePointLeft(scale)
}

// Maps a practice draft onto the unit plane: x from amount, y from price relative to the reference.
fun practicePlaneDraftPoint(context: ReadOnlyPlaneContext, draft: ReadOnlyOrderDraft): Pair<Float, Float>? {
    // Live contexts have no practice point, and neither has a draft of another type or side.
    if (context.live || draft.type != context.type || draft.buy != context.buy) return null
    val reference = context.referencePrice.practicePlaneDraftPositive() ?: return null
    // quantityMax must exceed PLANE_QUANTITY_MIN, otherwise the divisor for x would be zero or
    // negative.
    val quantityMax = context.quantityMax.practicePlaneDraftPositive()?.takeIf {
        it > PLANE_QUANTITY_MIN
    } ?: return null
    val amount = draft.amount.practicePlaneDraftPositive() ?: return null
    // The y level is the limit price for priced types and the trigger for a stop-market order; a
    // MARKET order has no level and so no point.
    val level = when (draft.type) {
        ReadOnlyOrderType.LIMIT,
        ReadOnlyOrderType.STOP_LIMIT,
        -> draft.price.practicePlaneDraftPositive()
        ReadOnlyOrderType.STOP_MARKET -> draft.trigger.practicePlaneDraftPositive()
        ReadOnlyOrderType.MARKET -> null
    } ?: return null
    // Inverse of editFromPlane: with reference 100 and quantityMax 1, amount 0.55 and price 105
    // give x = 0.45 / 0.9 = 0.5 and y = (1.1 - 1.05) / 0.2 = 0.25.
    val x = amount
        .subtract(PLANE_QUANTITY_MIN)
        .divide(quantityMax.subtract(PLANE_QUANTITY_MIN), MathContext.DECIMAL64)
    val y = PLANE_PRICE_TOP
        .subtract(level.divide(reference, MathContext.DECIMAL64))
        .divide(PLANE_PRICE_SPAN, MathContext.DECIMAL64)
    // Off-plane values are hidden, not clamped; e.g. a price above 110 with reference 100 gives y
    // < 0.
    if (x < BigDecimal.ZERO || x > BigDecimal.ONE || y < BigDecimal.ZERO || y > BigDecimal.ONE) return null
    return x.toFloat() to y.toFloat()
}

/**
 * Strings longer than 96 characters are rejected before parsing; zero and negative values become
 * null.
 */
private fun String?.practicePlaneDraftPositive(): BigDecimal? =
    this?.takeIf { it.length <= 96 }?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 }

/** Reference price and largest amount of the practice plane when no pool price is known. */
private const val PRACTICE_REFERENCE = "100"
private const val PRACTICE_QUANTITY_MAX = "1"

/** Cancel receipt states: requested, applied, refused; anything else is unknown. */
internal fun cancelOutcome(state: String): SimpleCancelOutcome = when (state) {
    "requested" -> SimpleCancelOutcome.REQUESTED
    "applied" -> SimpleCancelOutcome.RESOLVED
    "refused" -> SimpleCancelOutcome.REFUSED
    else -> SimpleCancelOutcome.UNKNOWN
}

/** The open order still shown as cancellable, or null when it is gone, closing or already being cancelled. */
internal fun currentCancelableRow(state: ReadOnlyOrdersState, orderId: String): ExchangeOrder? =
    state.live?.orders?.open?.firstOrNull {
        // A state without a live section also yields null, and so does an id that is not among the
        // open rows.
        it.orderId == orderId && it.status in CANCELABLE_ORDER_STATES && !it.cancelPending
    }

/** Same clock as the repository's preview deadlines. */
internal fun monotonicMs(): Long = SystemClock.elapsedRealtime()

/**
 * Orders screen: a read-only market catalog and pool price for everyone, a practice plane that
 * sends nothing, and, when the signed-in exchange account is the bound actor, live orders through
 * [writer]. Async results carry the [revision] they started under and are dropped once the actor
 * or session has changed.
 */
@HiltViewModel
class ReadOnlyOrdersViewModel @Inject constructor(
    private val api: ReadOnlyExchangeApi,
    savedState: SavedStateHandle,
    private val writer: ExchangeOrdersRepository,
) : ViewModel() {
    // Every change goes through update, so transforms from concurrent coroutines are applied
    // atomically.
    internal val mutableState = MutableStateFlow(ReadOnlyOrdersState())
    val state: StateFlow<ReadOnlyOrdersState> = mutableState.asStateFlow()

    // Raised only by resetLive. Live coroutines capture it at launch and discard their result once
    // it has moved, e.g. after bindActor or reloadLive.
    internal var revision = 0L
        private set
    // Starts at the session revision current when the view model is built.
    internal var sessionRevision = ExchangeSessionRevision.value.value
    // A preview reply that carries an older value is ignored.
    internal var previewToken = 0L
        private set
    // Place key for the previewed order. It is set only when a preview comes back accepted, and
    // cleared whenever previewToken moves, so it never outlives the draft it was minted for.
    internal var livePlaceKey: String? = null
    // Toggled by onForeground and onBackground. confirmLive and confirmLiveCancel read it through
    // a lambda, so they see its value at read time.
    internal var active = false
        private set
    // Live markets by marketId. It is null before the live catalog loads and after resetLive,
    // which tells onMarketChanged whether to point the live section at the new market.
    internal var liveMarkets: Map<String, ExchangeMarket>? = null
        private set
    // Both keys are built on the saved-state handle under fixed names; the second is also given a
    // prefix string.
    internal val cancelIntent = IntentIdempotencyKey(savedState, "exchange_simple_cancel_intent")
    internal val cancelKey = IntentIdempotencyKey(savedState, "exchange_simple_cancel_key", "android-exchange-cancel-")
    // Both jobs are cancelled before each reload, so only the latest catalog or price request
    // writes state.
    private var catalogJob: Job? = null
    private var priceJob: Job? = null

    init {
        // Follows the shared session revision for the view model's whole life, and starts the
        // public catalog load at once, before any actor is bound.
        viewModelScope.launch { ExchangeSessionRevision.value.collect(SessionRevisionCollector<Long>(this@ReadOnlyOrdersViewModel)) }
        loadCatalog()
    }

    // On failure the previous markets stay and only catalogError is raised; on success the
    // selection is kept or moved.
    fun loadCatalog() {
        catalogJob?.cancel()
        mutableState.update { it.copy(loadingCatalog = true, catalogError = false) }
        catalogJob = viewModelScope.launch {
            val markets = readOnly { ReadOnlyExchangeWire.markets(api.markets()) }.getOrElse {
                mutableState.update { it.copy(loadingCatalog = false, catalogError = true) }
                return@launch
            }
            val before = mutableState.value.selectedMarketId
            // The selection survives a reload while its market is still listed.
            val selected = before?.takeIf { id -> markets.any { it.id == id } } ?: markets.firstOrNull()?.id
            mutableState.update {
                it.copy(markets = markets, selectedMarketId = selected, loadingCatalog = false, catalogError = false)
            }
            onMarketChanged()
        }
    }

    internal fun retryCatalog() = loadCatalog()

    /** Reads the pool price of the selected market; a reply for a market no longer selected is dropped. */
    fun loadLivePrice() {
        // Without a selected market nothing is read; otherwise the previous price job is cancelled
        // first.
        val marketId = mutableState.value.selectedMarketId ?: return
        priceJob?.cancel()
        mutableState.update { it.copy(loadingPrice = true, priceError = false) }
        priceJob = viewModelScope.launch {
            val result = readOnly { ReadOnlyExchangeWire.price(api.depth(marketId), marketId) }
            if (mutableState.value.selectedMarketId != marketId) return@launch
            // A failed read keeps the last price and raises priceError, so the old price stays
            // next to the error.
            mutableState.update {
                it.copy(
                    price = if (result.isSuccess) result.getOrNull() else it.price,
                    loadingPrice = false,
                    priceError = result.isFailure,
                )
            }
        }
    }

    fun retryPrice() = loadLivePrice()

    fun selectMarket(marketId: String) {
        // Reselecting the same market does nothing, so the draft and practice state survive.
        if (marketId == mutableState.value.selectedMarketId) return
        mutableState.update {
            // The old market's price and draft are cleared along with practice progress.
            it.copy(selectedMarketId = marketId, price = null, draft = ReadOnlyOrderDraft()).withoutPractice()
        }
        onMarketChanged()
    }

    // The preview is voided before the new price request. The live section follows only once
    // liveMarkets has loaded; before that, loadLive selects the market itself.
    private fun onMarketChanged() {
        invalidatePreview()
        loadLivePrice()
        if (liveMarkets != null) selectLiveMarket()
    }

    /** A new actor starts from an empty draft and its own live session, if it has one. */
    fun bindActor(actorId: String?) {
        if (mutableState.value.actorId == actorId) return
        // resetLive runs first, so its revision bump drops live replies still in flight for the
        // previous actor; loadLive reads actorId from state, so it must run after the update.
        resetLive()
        mutableState.update {
            // practiceActions restarts at zero for each actor.
            it.copy(actorId = actorId, draft = ReadOnlyOrderDraft(), closedAttempted = false, practiceActions = 0).withoutPractice()
        }
        loadLive()
    }

    fun selectUiMode(mode: OrdersUiMode) {
        if (mutableState.value.uiMode == mode) return
        // Switching mode drops the draft and practice progress, and voids the preview.
        mutableState.update { it.copy(uiMode = mode, draft = ReadOnlyOrderDraft()).withoutPractice() }
        invalidatePreview()
    }

    /** Runs [update] only while the view model still shows [actorId] in [requestedMode]. */
    internal fun withDraftForMode(actorId: String?, ready: Boolean, requestedMode: OrdersUiMode, update: () -> Unit) {
        val current = mutableState.value
        // ready lets the caller hold the update back. The actor and mode checks drop an edit that
        // arrives after the user switched account or mode.
        if (ready && current.actorId == actorId && current.uiMode == requestedMode) update()
    }

    fun onForeground() {
        // Repeated foreground calls with no background call between them do nothing.
        if (active) return
        active = true
        val current = mutableState.value
        // Reloads after an error, or when the list is empty and no load is running.
        if (current.catalogError || (!current.loadingCatalog && current.markets.isEmpty())) loadCatalog()
        // Live data is refreshed only when the session is still bound and the live catalog has
        // loaded; a section still loading or in error is left alone.
        if (liveBound() && current.live?.catalog == SimpleLiveCatalog.LOADED) {
            recoverLive()
            checkLiveCancel()
            loadLiveOrders()
        }
    }

    fun onBackground() {
        active = false
    }

    /** Called when a new login replaced the exchange session. */
    internal fun onLiveSessionChanged() {
        // Same reset-then-load as reloadLive, so results from the old session are discarded.
        resetLive()
        loadLive()
    }

    // Draft editing

    fun selectType(type: ReadOnlyOrderType) = editDraft { it.copy(type = type) }

    fun selectSide(buy: Boolean) = editDraft { it.copy(buy = buy) }

    fun editAmount(value: String) = editDraft { it.copy(amount = value) }

    fun editPrice(value: String) = editDraft { it.copy(price = value) }

    fun editTrigger(value: String) = editDraft { it.copy(trigger = value) }

    /** The read-only screen never places an order; the attempt is only recorded. */
    fun close() {
        // Only closedAttempted changes; the draft and live state stay.
        mutableState.update { it.copy(closedAttempted = true) }
    }

    // Every edit, even one that sets the same value, bumps previewToken, so a preview in flight
    // for the old draft is ignored.
    private fun editDraft(transform: (ReadOnlyOrderDraft) -> ReadOnlyOrderDraft) {
        mutableState.update { it.copy(draft = transform(it.draft)) }
        invalidatePreview()
    }

    // Practice plane

    fun practicePlaneContext(): ReadOnlyPlaneContext {
        val current = mutableState.value
        // The pool price is used as the reference only when it belongs to the selected market.
        // Otherwise the plane uses 100 and is marked illustrative.
        val reference = current.price?.takeIf { it.marketId == current.selectedMarketId }?.price
        // before snapshots the draft so cancelPlaneGesture can restore it; quantityMax is always
        // the fixed practice maximum.
        return ReadOnlyPlaneContext(
            actorId = current.actorId,
            marketId = current.selectedMarketId,
            type = current.draft.type,
            buy = current.draft.buy,
            referencePrice = reference ?: PRACTICE_REFERENCE,
            quantityMax = PRACTICE_QUANTITY_MAX,
            before = current.draft,
            mode = current.uiMode,
            illustrative = reference == null,
            revision = revision,
        )
    }

    /** Starts drawing a new order of this family; the plane to reveal is returned. */
    fun selectPracticePlaneForReveal(type: ReadOnlyOrderType, buy: Boolean): ReadOnlyPlaneContext? {
        // withoutPractice resets the stage to CHOOSE, and the second copy moves it to DRAW, which
        // editFromPlane and commitPracticePlaneForReveal require.
        mutableState.update {
            it.copy(draft = ReadOnlyOrderDraft(type = type, buy = buy)).withoutPractice()
                .copy(practiceStage = PracticeInputStage.DRAW)
        }
        // Built after the update, so its before is the fresh empty draft of the chosen type and
        // side.
        return practicePlaneContext()
    }

    /** x runs over the amount range and y from 1.1 × reference at the top to 0.9 × reference at the bottom. */
    fun editFromPlane(context: ReadOnlyPlaneContext, x: Float, y: Float, first: Boolean) {
        // A gesture from a stale context, or outside the DRAW stage, is ignored.
        if (!isPracticeContext(context) || mutableState.value.practiceStage != PracticeInputStage.DRAW) return
        val reference = context.referencePrice?.toBigDecimalOrNull() ?: return
        val quantityMax = context.quantityMax.toBigDecimalOrNull() ?: return
        // With reference 100, quantityMax 1, x 0.5 and y 0.25, the amount is 0.1 + 0.9 × 0.5 =
        // 0.55 and the level is 100 × (1.1 - 0.05) = 105.
        val amount = PLANE_QUANTITY_MIN + (quantityMax - PLANE_QUANTITY_MIN) * x.toBigDecimal()
        // Level is kept to 8 significant digits and amount to 4 decimals, both rounded half up,
        // with trailing zeros removed.
        val level = (reference * (PLANE_PRICE_TOP - PLANE_PRICE_SPAN * y.toBigDecimal()))
            .round(MathContext(8, RoundingMode.HALF_UP)).stripTrailingZeros().toPlainString()
        // The level goes into price, trigger or both, by type; a field the type does not use keeps
        // its old text. Drawing also clears the practice errors.
        mutableState.update {
            it.copy(
                draft = it.draft.copy(
                    amount = amount.setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString(),
                    price = if (it.draft.type.hasPrice) level else it.draft.price,
                    trigger = if (it.draft.type.hasTrigger) level else it.draft.trigger,
                ),
                practiceError = false,
                practiceTriggerError = false,
            )
        }
    }

    /** An unfinished gesture puts the draft back as it was when the gesture started. */
    fun cancelPlaneGesture(context: ReadOnlyPlaneContext) {
        if (!isPracticeContext(context)) return
        // Restores the whole draft from context.before but leaves the stage unchanged.
        mutableState.update { it.copy(draft = context.before) }
    }

    /**
     * Moves to review when the drawn order is complete. A stop trigger must lie above the
     * reference for a buy and below it for a sell.
     */
    fun commitPracticePlaneForReveal(context: ReadOnlyPlaneContext): Boolean {
        if (!isPracticeContext(context) || mutableState.value.practiceStage != PracticeInputStage.DRAW) return false
        val draft = mutableState.value.draft
        val reference = context.referencePrice?.toBigDecimalOrNull()
        val trigger = draft.trigger.toBigDecimalOrNull()
        // E.g. with reference 100, a stop buy with trigger 105 passes and one with trigger 95
        // fails. A missing reference fails any type that has a trigger.
        val triggerOk = !draft.type.hasTrigger ||
            (trigger != null && reference != null && if (draft.buy) trigger > reference else trigger < reference)
        // The amount must be positive, and for priced types the price too; failing either keeps
        // the stage at DRAW.
        val ok = triggerOk && draft.amount.toBigDecimalOrNull()?.signum() == 1 &&
            (!draft.type.hasPrice || draft.price.toBigDecimalOrNull()?.signum() == 1)
        // practiceActions counts every commit, successful or not. practiceTriggerError reflects
        // only the trigger rule, while practiceError reflects any failure.
        mutableState.update {
            it.copy(
                practiceStage = if (ok) PracticeInputStage.CONFIRM else PracticeInputStage.DRAW,
                practiceActions = it.practiceActions + 1,
                practiceError = !ok,
                practiceTriggerError = !triggerOk,
            )
        }
        return ok
    }

    fun practicePlaneAxis(context: ReadOnlyPlaneContext): ExchangeLiveAxis? {
        // For reference 100, the axis runs from 90 to 110 in price and from 0.1 to quantityMax in
        // amount. A reference that is zero, negative or unparsable yields no axis.
        val reference = context.referencePrice?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return null
        val quantityMax = context.quantityMax.toBigDecimalOrNull() ?: return null
        return ExchangeLiveAxis(
            quantityMin = PLANE_QUANTITY_MIN,
            quantityMax = quantityMax,
            priceLow = reference * (PLANE_PRICE_TOP - PLANE_PRICE_SPAN),
            priceHigh = reference * PLANE_PRICE_TOP,
            referenceLow = reference,
            referenceHigh = reference,
        )
    }

    // Both checks read the state at call time, so a context made before a stage or market change
    // answers false.
    fun canRevealPracticePlane(context: ReadOnlyPlaneContext): Boolean =
        mutableState.value.practiceStage == PracticeInputStage.DRAW && isPracticeContext(context)

    fun canRevealPracticeReview(context: ReadOnlyPlaneContext): Boolean =
        mutableState.value.practiceStage == PracticeInputStage.CONFIRM && isPracticeContext(context)

    /** Records the practice result; nothing is sent. */
    fun confirmPractice() {
        val current = mutableState.value
        if (!current.canConfirmPractice) return
        // Read before the update, so the result records the reference, or the illustrative
        // fallback, that the draft was confirmed against.
        val context = practicePlaneContext()
        mutableState.update {
            it.copy(
                practiceStage = PracticeInputStage.RESULT,
                practiceResult = ReadOnlyPracticeResult(it.market?.symbol, it.draft, context.referencePrice, context.illustrative),
            )
        }
    }

    private fun isPracticeContext(context: ReadOnlyPlaneContext): Boolean {
        // Compares with a freshly built context on actor, market, mode, type, side and reference
        // price. A new pool price arriving mid-gesture therefore voids that gesture. before,
        // revision and quantityMax are not compared.
        val current = practicePlaneContext()
        return !context.live && context.actorId == current.actorId && context.marketId == current.marketId &&
            context.mode == current.mode && context.type == current.type && context.buy == current.buy &&
            context.referencePrice == current.referencePrice
    }

    // Resets practice progress to CHOOSE; practiceActions is not touched here.
    private fun ReadOnlyOrdersState.withoutPractice() = copy(
        practiceStage = PracticeInputStage.CHOOSE,
        practiceError = false,
        practiceTriggerError = false,
        practiceResult = null,
    )

    // Live orders

    internal fun updateLive(transform: (SimpleLiveState) -> SimpleLiveState) {
        // Does nothing while the live section is null, so a transform never creates one.
        mutableState.update { current -> current.live?.let { current.copy(live = transform(it)) } ?: current }
    }

    /** True while the live section belongs to the account the exchange session is signed in as. */
    internal fun liveBound(): Boolean {
        val current = mutableState.value
        // Asks the writer for its current actor on each call, so a session switch is seen at once.
        return current.live != null && current.actorId != null && current.actorId == writer.currentActorId()
    }

    /** The exchange session no longer matches the bound actor: the preview is void until sign-in. */
    internal fun markBindingLost() {
        // Voids the preview and its place key. The attempt becomes LOGIN when signed out and
        // OTHER_ACTOR otherwise; loginWithPending records that an intent was pending at sign-out.
        previewToken++
        livePlaceKey = null
        val signedOut = writer.currentActorId() == null
        updateLive {
            it.copy(
                attempt = if (signedOut) SimpleLiveAttempt.LOGIN else SimpleLiveAttempt.OTHER_ACTOR,
                loginWithPending = signedOut && it.pendingIntentId != null,
                preview = null,
                checking = false,
            )
        }
    }

    /** An unknown cancel outweighs a requested one; settled outcomes leave nothing unresolved. */
    internal fun unresolvedCancel(outcomes: Collection<SimpleCancelOutcome>): SimpleCancelOutcome? = when {
        // E.g. [REQUESTED, UNKNOWN] gives UNKNOWN, [REQUESTED, RESOLVED] gives REQUESTED, and
        // [RESOLVED, REFUSED] or an empty list gives null.
        SimpleCancelOutcome.UNKNOWN in outcomes -> SimpleCancelOutcome.UNKNOWN
        SimpleCancelOutcome.REQUESTED in outcomes -> SimpleCancelOutcome.REQUESTED
        else -> null
    }

    private fun resetLive() {
        // Raising revision drops every live coroutine launched earlier. Clearing liveMarkets stops
        // onMarketChanged from selecting a live market until the catalog reloads.
        revision++
        previewToken++
        livePlaceKey = null
        liveMarkets = null
        mutableState.update { it.copy(live = null) }
    }

    /** The live section exists only when the exchange session is signed in as the bound actor. */
    private fun loadLive() {
        val actor = mutableState.value.actorId
        // Without a session signed in as the bound actor, no live section is created.
        if (actor == null || actor != writer.currentActorId()) return
        val rev = revision
        // The empty section is set before the request, so updateLive has something to write the
        // catalog result into.
        mutableState.update { it.copy(live = SimpleLiveState()) }
        viewModelScope.launch {
            val markets = loadLiveCatalogResult(writer).getOrElse {
                // The error is written only if no reset happened meanwhile; a success is dropped
                // on a revision change as well.
                if (rev == revision) updateLive { live -> live.copy(catalog = SimpleLiveCatalog.ERROR) }
                return@launch
            }
            if (rev != revision) return@launch
            liveMarkets = markets.associateBy { it.marketId }
            updateLive { it.copy(catalog = SimpleLiveCatalog.LOADED, catalogEmpty = markets.isEmpty()) }
            // With markets known, the selected market is pointed at first, then recovery and the
            // cancel check run, the same steps onForeground repeats.
            selectLiveMarket()
            recoverLive()
            checkLiveCancel()
        }
    }

    fun reloadLive() {
        resetLive()
        loadLive()
    }

    /** Points the live section at the selected market and reloads its account, book and orders. */
    private fun selectLiveMarket() {
        // A selected market missing from the live catalog gives null: the section is cleared,
        // accountLoading is false and nothing loads.
        val market = mutableState.value.selectedMarketId?.let { liveMarkets?.get(it) }
        // cancelOutcome is carried over while the rest of the orders state is reset.
        updateLive {
            it.copy(
                market = market, axis = null, accountReady = false, accountError = false, accountLoading = market != null,
                orders = SimpleLiveOrders(cancelOutcome = it.orders.cancelOutcome),
            )
        }
        market ?: return
        val rev = revision
        // Account, book and orders load in parallel, each tagged with the revision at launch.
        viewModelScope.launch { loadLiveAccount(writer, market.marketId, rev) }
        viewModelScope.launch { loadLiveBook(writer, market, market.baseCode, market.quoteCode, rev) }
        loadLiveOrders()
    }

    internal fun loadLiveOrders() {
        // Needs a live market; the three-argument overload is launched with the revision captured
        // now.
        val marketId = mutableState.value.live?.market?.marketId ?: return
        val rev = revision
        updateLive { it.copy(orders = it.orders.copy(loading = true)) }
        viewModelScope.launch { loadLiveOrders(writer, marketId, rev) }
    }

    /** Reads the stop phase of each open stop order still waiting; other orders lose theirs. */
    internal fun syncStopPhaseReads() {
        val orders = mutableState.value.live?.orders ?: return
        // Eligibility is judged per open order together with its recorded cancel outcome.
        val eligible = orders.open.filter { simpleStopPhaseEligible(it, orders.cancelOutcome[it.orderId]) }.map { it.orderId }
        // Phases of orders no longer eligible are removed before new reads start.
        updateLive { it.copy(orders = it.orders.copy(stopPhases = it.orders.stopPhases.filterKeys { id -> id in eligible })) }
        val rev = revision
        eligible.forEach { orderId ->
            viewModelScope.launch {
                val result = writer.readStopPhase(orderId)
                if (rev != revision) return@launch
                // A failed read shows Unknown, a successful read with no phase removes the entry,
                // and otherwise Known holds the phase; each reply touches only its own order.
                val phase = if (result.isFailure) SimpleStopPhaseView.Unknown else result.getOrNull()?.let { SimpleStopPhaseView.Known(it) }
                updateLive {
                    val phases = it.orders.stopPhases - orderId
                    it.copy(orders = it.orders.copy(stopPhases = if (phase == null) phases else phases + (orderId to phase)))
                }
            }
        }
    }

    internal fun recoverLive(saveFailure: Boolean = false) {
        val rev = revision
        // saveFailure is passed on as keepReason, with the revision captured at launch.
        viewModelScope.launch { recoverLive(writer, rev, keepReason = saveFailure) }
    }

    /** Asks the exchange what became of the pending order intent. */
    fun checkLiveResult() {
        // Without a pending intent there is nothing to check; checking is raised before the
        // request.
        val intent = mutableState.value.live?.pendingIntentId ?: return
        val rev = revision
        updateLive { it.copy(checking = true) }
        viewModelScope.launch { checkLiveResult(writer, intent, rev) }
    }

    private fun checkLiveCancel() {
        val rev = revision
        // checkingCancel is raised before launch, and the call carries the current revision.
        updateLive { it.copy(checkingCancel = true) }
        viewModelScope.launch { checkLiveCancel(writer, rev) }
    }

    /** A draft change voids any preview that has not been confirmed. */
    private fun invalidatePreview() {
        previewToken++
        livePlaceKey = null
        updateLive {
            // Only a preview that has not been sent is voided; other attempts, such as SENDING,
            // keep their state.
            if (it.attempt == SimpleLiveAttempt.PREVIEWING || it.attempt == SimpleLiveAttempt.READY || it.attempt == SimpleLiveAttempt.EXPIRED) {
                it.copy(attempt = SimpleLiveAttempt.NONE, preview = null)
            } else {
                it
            }
        }
    }

    /** Previews the current draft on the live market. */
    fun previewLive() {
        val current = mutableState.value
        val live = current.live ?: return
        val market = live.market ?: return
        // canStartNew, open placement and a bound session are all required; otherwise nothing
        // happens and no reason is set.
        if (!live.canStartNew || !market.placementOpen || !liveBound()) return
        val draft = current.draft
        val orderType = draft.type.wire
        val quantity = normalizeExchangeDecimal(draft.amount)
        // Price and trigger are read only for types that use them; otherwise they are null.
        val limitPrice = if (draft.type.hasPrice) normalizeExchangeDecimal(draft.price) else null
        val stopPrice = if (draft.type.hasTrigger) normalizeExchangeDecimal(draft.trigger) else null
        // A time in force already set on the live section wins over the market default. With
        // neither, "type_unavailable" is reported before the inputs are checked.
        val timeInForce = live.timeInForce ?: exchangeDefaultTimeInForce(market, orderType)
        if (timeInForce == null) {
            updateLive { it.copy(reason = "type_unavailable") }
            return
        }
        // A required field that normalizeExchangeDecimal rejects gives "need_input" without
        // bumping the token.
        if (quantity == null || (draft.type.hasPrice && limitPrice == null) || (draft.type.hasTrigger && stopPrice == null)) {
            updateLive { it.copy(reason = "need_input") }
            return
        }
        // Pre-increment makes this call's token current, so an earlier, slower preview is
        // discarded when it returns.
        val token = ++previewToken
        livePlaceKey = null
        updateLive {
            it.copy(attempt = SimpleLiveAttempt.PREVIEWING, reason = null, preview = null, orderId = null, notCreatedReason = null)
        }
        val order = ExchangeOrderDraft(
            marketId = market.marketId,
            side = if (draft.buy) "buy" else "sell",
            orderType = orderType,
            timeInForce = timeInForce,
            quantity = quantity,
            limitPrice = limitPrice,
            stopPrice = stopPrice,
        )
        // The action captures the revision and token now and compares them before and after its
        // request.
        val action = StartLivePreviewAction(revision, this, token, writer, order)
        viewModelScope.launch { action.run() }
    }

    /** Places the previewed order under the place key minted for that preview. */
    fun confirmLive() {
        val live = mutableState.value.live ?: return
        val preview = live.preview ?: return
        val key = livePlaceKey ?: return
        // canConfirm is checked only once a preview and a place key exist; revision and token are
        // captured at the moment of confirming.
        if (!live.canConfirm) return
        val rev = revision
        val token = previewToken
        // pendingIntentId is stored before sending, so checkLiveResult can ask about the intent
        // even if the reply never arrives.
        updateLive { it.copy(attempt = SimpleLiveAttempt.SENDING, pendingIntentId = preview.clientIntentId) }
        // active is passed as a lambda, so the call reads the foreground state when it needs it,
        // not a value copied now.
        viewModelScope.launch { confirmLive(rev, token, writer, preview, key) { active } }
    }

    /** Clears a finished attempt so a new order can be drawn. */
    fun newLiveOrder() {
        // Refused unless canStartNew; failedChecks is reset as well.
        if (mutableState.value.live?.canStartNew != true) return
        previewToken++
        livePlaceKey = null
        updateLive {
            it.copy(attempt = SimpleLiveAttempt.NONE, preview = null, reason = null, orderId = null, notCreatedReason = null, failedChecks = 0)
        }
    }

    fun showLiveHistory(show: Boolean) {
        updateLive { it.copy(orders = it.orders.copy(showHistory = show)) }
    }

    /** Opens the cancel review for one open order; only one review at a time. */
    fun reviewLiveCancel(order: ExchangeOrder) {
        val current = mutableState.value
        val actor = current.actorId ?: return
        // A second review is refused while an order is being cancelled, and a row no longer
        // cancellable cannot be reviewed.
        if (current.live?.orders?.cancellingOrderId != null || currentCancelableRow(current, order.orderId) == null) return
        // The review records revision, actor, status and rowVersion, with 0 when the row has none.
        updateLive {
            it.copy(
                cancelReview = SimpleCancelReview(order.orderId, revision, actor, order.status, order.rowVersion ?: 0L),
                orders = it.orders.copy(cancellingOrderId = order.orderId),
            )
        }
    }

    fun dismissLiveCancel() {
        // Clearing the cancelling marker frees reviewLiveCancel for another order.
        updateLive { it.copy(cancelReview = null, orders = it.orders.copy(cancellingOrderId = null)) }
    }

    fun confirmLiveCancel() {
        val current = mutableState.value
        val review = current.live?.cancelReview ?: return
        // The row is looked up again, so a row that closed or got a cancel pending since the
        // review ends the confirm without a request.
        val row = currentCancelableRow(current, review.orderId) ?: return
        val rev = revision
        viewModelScope.launch { confirmLiveCancel(rev, review, { active }, row, writer) }
    }

    /** Drops the shown cancel outcome of one order. */
    fun removePosition(orderId: String) {
        updateLive {
            // cancelRecovery is recomputed from the remaining outcomes; e.g. removing the only
            // UNKNOWN leaves REQUESTED if one remains, otherwise null.
            val outcomes = it.orders.cancelOutcome - orderId
            it.copy(orders = it.orders.copy(cancelOutcome = outcomes), cancelRecovery = unresolvedCancel(outcomes.values))
        }
    }

    // Runs the block on the IO dispatcher and turns any Exception into a failure.
    // CancellationException is rethrown, so a cancelled catalog or price job stops instead of
    // reporting an error.
    private suspend fun <T> readOnly(block: suspend () -> T): Result<T> = try {
        Result.success(withContext(Dispatchers.IO) { block() })
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
