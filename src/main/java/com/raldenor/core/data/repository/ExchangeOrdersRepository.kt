/*
 * Defines the exchange trading contract, the checks that wire data must pass, and an
 * implementation over ExchangeApi. previewOrder validates the draft, refuses while the attempt
 * journal holds an open placement, checks that the reply echoes the draft, and keeps the placement
 * tuple with a monotonic deadline in an in-memory map that placeOrder reads. placeOrder seals that
 * tuple in the journal, claims a possible send, and resolves the journal from the reply;
 * lookupIntent can resolve it later. Reviewed cancels are stored per order before sending and
 * archived once applied or refused, which recoverCancels also does from later order reads.
 */
package com.raldenor.core.data.repository

import android.os.SystemClock
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.data.idempotency.EXCHANGE_KNOWN_ORDER_STATES
import com.raldenor.core.data.idempotency.ExchangeAttemptPhase
import com.raldenor.core.data.idempotency.ExchangeOrderAttemptJournal
import com.raldenor.core.data.idempotency.ExchangeOrderAttemptRecord
import com.raldenor.core.data.idempotency.ExchangePlacementTuple
import com.raldenor.core.data.idempotency.MutationOutcome
import com.raldenor.core.data.idempotency.OperationOutcomeUnknownException
import com.raldenor.core.data.idempotency.exchangeAttemptId
import com.raldenor.core.data.idempotency.qualifiedOrder
import com.raldenor.core.data.integrity.UserIntegrityHelper
import com.raldenor.core.network.api.ExchangeApi
import com.raldenor.core.network.api.ExchangeBookSnapshot
import com.raldenor.core.network.api.ExchangeBookWire
import com.raldenor.core.network.api.ExchangeCancelIntentDto
import com.raldenor.core.network.api.ExchangeOrderCancelRequest
import com.raldenor.core.network.api.ExchangeOrderDto
import com.raldenor.core.network.api.ExchangeOrderHoldDto
import com.raldenor.core.network.api.ExchangeOrderPreviewRequest
import java.math.BigInteger
import java.time.Duration
import java.time.Instant
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Response

/**
 * Optional capabilities default to succeeding with null, no actor, or, for recoverCancels, the
 * single wrapped cancel, so an implementation overrides only what it supports.
 */
interface ExchangeOrdersRepository {
    suspend fun getAccount(marketId: String): Result<ExchangeAccount>
    suspend fun getMarkets(): Result<List<ExchangeMarket>>
    suspend fun listOrders(
        scope: String,
        marketId: String?,
        cursor: String? = null,
    ): Result<ExchangeOrdersPage>
    fun currentActorId(): String? = null
    suspend fun getBookSnapshot(
        marketId: String,
        base: String,
        quote: String,
    ): Result<ExchangeBookSnapshot?> =
        Result.success(null)
    /**
     * The limit-only form; the implementation below builds a limit draft from these arguments and
     * calls the draft overload.
     */
    suspend fun previewOrder(
        marketId: String,
        side: String,
        timeInForce: String,
        quantity: String,
        limitPrice: String,
        clientIntentId: String,
        idempotencyKey: String,
    ): Result<ExchangeOrderPreview>

    /**
     * A successful preview is the only source of the preview id and digest that placeOrder needs;
     * in the implementation it must be accepted and support execution to be placeable.
     */
    suspend fun previewOrder(
        draft: ExchangeOrderDraft,
        clientIntentId: String,
        idempotencyKey: String,
    ): Result<ExchangeOrderPreview>

    suspend fun lookupIntent(clientIntentId: String): Result<ExchangeIntentStatus>
    /**
     * Null means there is no placement to recover.
     */
    suspend fun recoverPlacement(): Result<ExchangePlacementRecovery?> =
        Result.success(null)
    suspend fun recoverCancel(): Result<ExchangeCancelRecovery?> =
        Result.success(null)

    /** By default wraps the single recovered cancellation, if any, in a list. */
    suspend fun recoverCancels(): Result<List<ExchangeCancelRecovery>> =
        recoverCancel().map { listOfNotNull(it) }

    /**
     * previewId and previewDigest must equal those of the latest placeable preview for
     * clientIntentId. isBindingCurrent defaults to always true and is handed on unchanged to
     * placeOrderReply.
     */
    suspend fun placeOrder(
        clientIntentId: String,
        previewId: String,
        previewDigest: String,
        idempotencyKey: String,
        isBindingCurrent: () -> Boolean = { true },
    ): Result<ExchangeOrder>

    suspend fun cancelOrder(
        orderId: String,
        clientIntentId: String,
        idempotencyKey: String,
    ): Result<ExchangeCancelResult>

    /**
     * The default cancels by id alone, with no re-read of the order; the implementation overrides
     * it to check the reviewed row first.
     */
    suspend fun cancelReviewedOrder(
        order: ExchangeOrder,
        clientIntentId: String,
        idempotencyKey: String,
    ): Result<ExchangeCancelResult> = cancelOrder(order.orderId, clientIntentId, idempotencyKey)

    /**
     * Null means no stop phase is known for the order.
     */
    suspend fun readStopPhase(orderId: String): Result<ExchangeStopPhase?> =
        Result.success(null)
}

/**
 * Order types that readStopPhase treats as stop orders.
 */
val EXCHANGE_STOP_ORDER_TYPES = setOf("stop_market", "stop_limit")

/**
 * readStopPhase reports a phase only for stop orders in one of these states.
 */
val EXCHANGE_STOP_PHASE_ORDER_STATES = setOf("reserved", "active")

/**
 * cancelReviewedOrder cancels an order only when it is in one of these states.
 */
internal val CANCELABLE_ORDER_STATES = setOf("reserved", "active", "partially_filled")

/**
 * During recovery, a stored cancel whose order has reached one of these states without a matching
 * intent is settled as refused.
 */
internal val TERMINAL_CANCEL_ORDER_STATES = setOf("cancelled", "filled", "expired", "failed", "reversed")

/** Maps the wire stop phase token; `null` for absent or unknown tokens. */
fun exchangeStopPhase(raw: String?): ExchangeStopPhase? = when (raw) {
    "waiting_condition" -> ExchangeStopPhase.WAITING_CONDITION
    "triggered" -> ExchangeStopPhase.TRIGGERED
    "waiting_data" -> ExchangeStopPhase.WAITING_DATA
    else -> null
}

/**
 * The first schema time-in-force (other than gtd) that both the order
 * type's grammar and the market's whitelist admit, or `null` when the
 * order type is disabled or none qualifies.
 */
fun exchangeDefaultTimeInForce(
    market: ExchangeMarket,
    orderType: String,
): String? {
    // A disabled or unknown order type yields null before any list is read.
    if (!exchangeOrderTypeEnabled(market, orderType)) return null
    val grammar = exchangeTimeInForceGrammar(orderType)
    // Types ending in market (market, stop_market) read the market lists; limit and stop_limit
    // read the limit lists.
    val schema = if (orderType.endsWith("market")) {
        market.schemaMarketTimeInForce
    } else {
        market.schemaLimitTimeInForce
    }
    // Example: with schema [gtd, gtc, ioc] for a limit order whose whitelist is [ioc, gtc], gtd is
    // skipped by rule and gtc wins, because both the limit grammar and the whitelist hold it.
    // Schema order decides the winner, not whitelist order.
    return schema.firstOrNull { it != "gtd" && it in grammar && it in exchangeAdmittedTimeInForce(market, orderType) }
}

/**
 * The market's whitelisted time-in-force values that the order type's
 * grammar allows. Empty for unknown kinds.
 */
fun exchangeAdmittedTimeInForce(market: ExchangeMarket, orderType: String): List<String> {
    val grammar = exchangeTimeInForceGrammar(orderType)
    val whitelist = if (orderType.endsWith("market")) {
        market.marketTimeInForce
    } else {
        market.limitTimeInForce
    }
    // Example: a stop_limit order with whitelist [gtc, ioc] gets [gtc], because ioc is outside the
    // stop_limit grammar; whitelist order is kept.
    return whitelist.filter { it in grammar }
}

/**
 * Unknown order types count as disabled.
 */
internal fun exchangeOrderTypeEnabled(market: ExchangeMarket, orderType: String): Boolean = when (orderType) {
    "limit" -> market.limitEnabled
    "market" -> market.marketEnabled
    "stop_limit" -> market.stopLimitEnabled
    "stop_market" -> market.stopMarketEnabled
    else -> false
}

/** Wire grammar of time-in-force values per order family. */
private fun exchangeTimeInForceGrammar(orderType: String): Set<String> = when (orderType) {
    "limit" -> setOf("gtc", "gtd", "ioc", "fok")
    "market", "stop_market" -> setOf("ioc", "fok")
    "stop_limit" -> setOf("gtc", "gtd")
    else -> emptySet()
}

/**
 * Rebases the preview's server-declared lifetime (evaluated → expires)
 * onto the monotonic clock reading taken at request start.
 */
internal fun previewDeadline(requestStartMono: Long, evaluated: Instant, expires: Instant): Long {
    return try {
        // The lifetime is the server's own span between its two timestamps, so client and server
        // clocks are never compared. Example: evaluated at t and expiring 30 s later gives 30 000
        // ms, and with a request-start reading of 5 000 ms the deadline is 35 000 ms. The start is
        // read before the request is sent, so the deadline falls no later than the server's
        // window.
        val ttl = Duration.between(evaluated, expires).toMillis()
        // A preview already spent at evaluation must fail as stale.
        if (ttl <= 0) throw Exception(EXCHANGE_PREVIEW_MISMATCH_ERROR)
        // Overflow here, or a span too large for toMillis, raises ArithmeticException, which the
        // catch turns into preview_unreadable. The stale-preview exception thrown above is not
        // caught here and keeps its code.
        Math.addExact(requestStartMono, ttl)
    } catch (e: ArithmeticException) {
        throw Exception("preview_unreadable")
    }
}

/**
 * True when the record is a confirmed attempt for this tuple whose
 * witness names this order and envelope, and the order's row version is
 * newer than the witness's, or equal with the same state.
 */
internal fun confirmedOrderMatches(
    record: ExchangeOrderAttemptRecord?,
    tuple: ExchangePlacementTuple,
    order: ExchangeOrderDto,
): Boolean = record != null &&
    record.tuple == tuple &&
    record.phase == ExchangeAttemptPhase.ORDER_CONFIRMED &&
    qualifiedOrder(tuple, order) &&
    record.witness?.let {
        // Row versions are compared as BigInteger, so values beyond Long still order correctly.
        // Example: a known 5 and a read 7 match; 5 and 5 match only when the read status equals
        // the witness state. A missing or non-numeric version on either side never matches.
        it.orderId == order.order_id &&
            it.orderOperationEnvelopeId == order.operation_envelope_id &&
            (order.row_version?.toBigIntegerOrNull()?.let { row ->
                it.orderRowVersion?.toBigIntegerOrNull()?.let { known -> row > known || (row == known && order.status == it.state) } == true
            } == true)
    } == true

/**
 * Whether a cancel refusal proves nothing was created: 409
 * order_not_cancellable or 404 order_not_found always; 400
 * invalid_request, 401 and 403 only on the first send.
 */
internal fun cancelRefusalCreatedNothing(status: Int, code: String?, firstSend: Boolean): Boolean =
    (status == 409 && code == CANCEL_ORDER_NOT_CANCELLABLE) ||
        (status == 404 && code == "order_not_found") ||
        (firstSend && ((status == 400 && code == "invalid_request") || status == 401 || status == 403))

/**
 * The order read matches the cancel record only when it carries the
 * record's user, market, order and envelope identity, a known state, a
 * row version not older than the record's, well-formed atomic amounts,
 * valid holds and parseable timestamps.
 */
internal fun ExchangeOrderDto.matchesCancelOrder(actor: String?, record: CancelRecord): Boolean = user_id == actor &&
    market_id == record.market &&
    order_id == record.order &&
    operation_envelope_id == record.orderEnvelope &&
    status in EXCHANGE_KNOWN_ORDER_STATES &&
    (row_version?.takeIf { exchangeInteger(it) }?.toLongOrNull() ?: 0L) >= record.version &&
    listOf(quantity_base, filled_quantity_base, cancelled_quantity_base, remaining_quantity_base).all {
        // All four base quantities must be present as nonnegative atomic strings. The main hold
        // must be present and valid, while a gas hold may be absent. A missing or malformed
        // row_version counts as 0.
        validAtomic(it)
    } &&
    hold?.let { it.validCancelHold() } == true &&
    gas_hold?.let { it.validCancelHold() } ?: true &&
    validCancelInstant(updated_at) &&
    (closed_at == null || validCancelInstant(closed_at))

/**
 * Accepts 0, or a digit string without leading zeros of at most 256 digits: 0 and 120 pass, while
 * 007, -1 and the empty string fail.
 */
internal val NONNEGATIVE_ATOMIC = Regex("0|[1-9][0-9]{0,255}")

private fun validAtomic(value: String?): Boolean = value != null && NONNEGATIVE_ATOMIC.matches(value)

/**
 * True only for a non-null value that Instant.parse accepts.
 */
private fun validCancelInstant(value: String?): Boolean = value?.let { runCatching { Instant.parse(it) }.isSuccess } == true

/**
 * Asset code, chain and status must be non-blank, and every amount field must pass
 * NONNEGATIVE_ATOMIC.
 */
private fun ExchangeOrderHoldDto.validCancelHold(): Boolean = !asset_code.isNullOrBlank() &&
    !chain.isNullOrBlank() &&
    !status.isNullOrBlank() &&
    listOf(initial_base, consumed_base, released_base, remaining_base).all {
        validAtomic(it)
    }

/**
 * A cancel intent qualifies when it names the given order, has a known
 * receipt state, and carries well-formed client intent and envelope ids.
 */
internal fun ExchangeCancelIntentDto.isQualifiedCancelIntent(order: String?): Boolean = order_id == order &&
    state in CANCEL_RECEIPT_STATES &&
    exchangeAttemptId(client_intent_id) == client_intent_id &&
    client_intent_id != null &&
    exchangeAttemptId(operation_envelope_id) == operation_envelope_id &&
    operation_envelope_id != null

/**
 * The cancel intent matches the record by intent id and order, and by
 * cancel envelope when the record has one.
 */
internal fun ExchangeCancelIntentDto.matchesCancelIntent(record: CancelRecord): Boolean = client_intent_id == record.intent &&
    isQualifiedCancelIntent(record.order) &&
    (record.cancelEnvelope == null || operation_envelope_id == record.cancelEnvelope)

/**
 * requested is a valid receipt but not a settled one; only applied and refused lead to archiving.
 */
private val CANCEL_RECEIPT_STATES = setOf("requested", "applied", "refused")

/**
 * Returns Nothing so it can end an elvis chain; every catalog defect raises the same code.
 */
internal fun catalogUnavailable(): Nothing = throw Exception(EXCHANGE_MARKET_CATALOG_UNAVAILABLE)

/** The catalog's TIF lists, lowercased with ROOT before distinct so a
 *  case twin can never appear as a second entry. */
internal fun catalogTif(raw: List<String>?): List<String> = (raw ?: emptyList())
    .map { it.lowercase(Locale.ROOT) }
    .distinct()

/** Only `[A-Za-z0-9._:-]{1,256}` passes. */
internal fun exchangeKey(value: String): Boolean = Regex("[A-Za-z0-9._:-]{1,256}").matches(value)

/** Only `[A-Za-z0-9:_-]{1,256}` passes. */
internal fun exchangeDigest(value: String): Boolean = Regex("[A-Za-z0-9:_-]{1,256}").matches(value)

/** A positive decimal integer of unbounded magnitude; only its length
 *  is bounded (≤256 characters). */
internal fun exchangeInteger(value: String?): Boolean = value != null &&
    value.length <= 256 &&
    Regex("[1-9][0-9]*").matches(value)

/** Positive plain decimal of at most 128 characters. */
private fun exchangePositive(value: String?): Boolean = value != null &&
    value.length <= 128 &&
    value.matches(Regex("[0-9]+(\\.[0-9]+)?")) &&
    value.toBigDecimalOrNull()?.signum() == 1

/** Absent when nothing is expected; otherwise a positive decimal equal
 *  in value to the expected one. */
internal fun exchangeOptionalDecimal(actual: String?, expected: String?): Boolean =
    if (expected == null) actual == null else exchangePositive(actual) && sameDecimal(actual, expected)

/**
 * Two nulls match and one null never does. Two present values match when they parse to the same
 * instant, even if written differently, and an unparseable value fails without throwing.
 */
internal fun exchangeOptionalInstant(actual: String?, expected: String?): Boolean = if (actual == null || expected == null) {
    actual == expected
} else {
    runCatching { Instant.parse(actual) == Instant.parse(expected) }.getOrDefault(false)
}

/**
 * Checks a draft against the order wire grammar and returns it
 * unchanged, or throws `invalid_request`.
 */
internal fun checkedExchangeDraft(draft: ExchangeOrderDraft): ExchangeOrderDraft {
    // Price fields follow the order type: a type ending in limit needs limitPrice and a stop_ type
    // needs stopPrice, so stop_limit needs both and market needs neither. An expiry is required
    // exactly when the time-in-force is gtd, and the market id must come back unchanged from
    // exchangeAttemptId.
    val valid = exchangeAttemptId(draft.marketId) == draft.marketId &&
        draft.side in setOf("buy", "sell") &&
        draft.orderType in setOf("limit", "market", "stop_limit", "stop_market") &&
        draft.timeInForce in setOf("gtc", "gtd", "ioc", "fok") &&
        exchangePositive(draft.quantity) &&
        draft.orderType.endsWith("limit") == (draft.limitPrice != null) &&
        draft.orderType.startsWith("stop_") == (draft.stopPrice != null) &&
        (draft.limitPrice == null || exchangePositive(draft.limitPrice)) &&
        (draft.stopPrice == null || exchangePositive(draft.stopPrice)) &&
        (draft.expiresAt != null) == (draft.timeInForce == "gtd")
    if (!valid) throw Exception("invalid_request")
    // A gtd expiry must be a parseable instant.
    draft.expiresAt?.let { raw -> runCatching { Instant.parse(raw) }.getOrElse { throw Exception("invalid_request") } }
    // Slippage is allowed only on market types and must lie in 1..10 000 bps.
    val priceBounded = !draft.orderType.endsWith("market")
    // Example: a market order with 50 bps passes, a limit order with 50 bps fails, and a market
    // order with 0 or 10 001 bps fails; an absent slippage always passes.
    val slippageOk = draft.marketSlippageBps == null ||
        (!priceBounded) && draft.marketSlippageBps in 1..10_000
    if (!slippageOk) throw Exception("invalid_request")
    // The same draft object is returned, so callers can validate inline.
    return draft
}

/**
 * Maps a wire order for display; `null` without an order id. Unknown
 * status, side and type tokens are kept verbatim.
 */
internal fun ExchangeOrderDto.toDomain(): ExchangeOrder? {
    // A null or blank id maps to null, and listOrders drops such rows.
    val orderId = order_id?.takeIf { it.isNotBlank() } ?: return null
    // Absent text fields become empty strings, and updatedAt falls back to created_at.
    return ExchangeOrder(
        orderId = orderId,
        clientIntentId = client_intent_id.orEmpty(),
        symbol = symbol.orEmpty(),
        side = side.orEmpty(),
        status = status.orEmpty(),
        quantity = quantity.orEmpty(),
        limitPrice = limit_price.orEmpty(),
        filledPercent = filledPercent(quantity_base, filled_quantity_base),
        cancelPending = cancel_pending == true,
        updatedAt = updated_at ?: created_at.orEmpty(),
        userId = user_id,
        marketId = market_id,
        // Only a well-formed row_version that fits a Long is kept.
        rowVersion = row_version
            ?.takeIf { exchangeInteger(it) }
            ?.toLongOrNull(),
        orderType = order_type,
    )
}

internal fun accountAmount(raw: String?): String {
    // Accepts values such as 0, 12 or 12.50 up to 128 characters; 012, .5, 12. and -1 fail.
    if (raw != null && raw.length <= 128 && raw.matches(Regex("(0|[1-9][0-9]*)(\\.[0-9]+)?"))) return raw
    // A malformed balance fails closed instead of being shown.
    throw Exception(EXCHANGE_ACCOUNT_REFRESH_REQUIRED)
}

const val EXCHANGE_MARKET_AVAILABLE = "available"
/**
 * These codes travel as exception messages inside failed Results; for example, previewOrder raises
 * exchange_attempt_pending while the journal holds an open placement.
 */
const val EXCHANGE_MARKET_CATALOG_UNAVAILABLE = "exchange_market_catalog_unavailable"
const val EXCHANGE_BOOK_UNAVAILABLE = "exchange_book_unavailable"
const val EXCHANGE_ACCOUNT_REFRESH_REQUIRED = "exchange_account_refresh_required"
const val EXCHANGE_PREVIEW_MISMATCH_ERROR = "preview_mismatch"
const val EXCHANGE_PREVIEW_EXPIRED = "preview_expired"
const val EXCHANGE_ATTEMPT_SAVE_FAILED = "exchange_attempt_save_failed"
const val EXCHANGE_ORDER_PLACEMENT_UNAVAILABLE = "order_placement_not_available"
const val EXCHANGE_PLACEMENT_PENDING_ERROR = "exchange_attempt_pending"

/**
 * This depth and BOOK_INCLUDE are sent with every getBookSnapshot request.
 */
private const val BOOK_DEPTH = 20

private const val BOOK_INCLUDE = "graph_reference"

/**
 * Matched against a refusal's code in cancelRefusalCreatedNothing.
 */
private const val CANCEL_ORDER_NOT_CANCELLABLE = "order_not_cancellable"

/**
 * recoverCancels uses a cancel_intent only when the order read declares this schema.
 */
private const val CANCEL_RECOVERY_SCHEMA = "exchange-order-cancel-recovery.v1"

/**
 * Whole-number filled percentage (rounded down) of the base quantities,
 * or "—" when either is missing or the total is not positive.
 */
fun filledPercent(quantityBase: String?, filledBase: String?): String {
    // Works on integer base amounts, so no decimal rounding is involved. Example: quantity 300 and
    // filled 200 give 20 000 / 300 = 66, shown as 66%; a non-numeric amount gives —.
    val total = quantityBase?.toBigIntegerOrNull() ?: return "—"
    val filled = filledBase?.toBigIntegerOrNull() ?: return "—"
    // Checked before divide, which would throw for a zero total.
    if (total.signum() <= 0) return "—"
    return filled.multiply(BigInteger.valueOf(100))
        .divide(total)
        .toString() + "%"
}

/**
 * Scale-insensitive decimal equality ("1.50" == "1.5"); false when
 * either side is missing or not a decimal.
 */
fun sameDecimal(a: String?, b: String?): Boolean {
    // Example: "1.50" and " 1.5 " are equal after trimming, and "1e2" equals "100" because
    // BigDecimal parses exponents.
    if (a == null || b == null) return false
    return (a.trim().toBigDecimalOrNull() ?: return false)
        .compareTo(b.trim().toBigDecimalOrNull() ?: return false) == 0
}

/**
 * Guards a step after which the request may have reached the server. Any ordinary failure there is
 * replaced by OperationOutcomeUnknownException, which drops its message, while an existing
 * unknown-outcome exception passes through with its status.
 */
private inline fun <T> unknownOnFailure(block: () -> T): T = try {
    block()
} catch (e: CancellationException) {
    // Cooperative cancellation must keep propagating.
    throw e
} catch (e: OperationOutcomeUnknownException) {
    throw e
} catch (_: Exception) {
    throw OperationOutcomeUnknownException()
}

/**
 * Being inline, the block may call suspend functions and use return@exchangeCall. Exception
 * messages become the failure codes callers see, and cancellation is rethrown instead of being
 * captured.
 */
private inline fun <T> exchangeCall(block: () -> T): Result<T> = try {
    Result.success(block())
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    Result.failure(e)
}

/**
 * ExchangeOrdersRepository over ExchangeApi. A placement is sealed in the attempt journal before
 * it is sent and resolved from the placement reply or a later intent lookup; a cancel is recorded
 * per order before it is sent, so recoverCancels can read its receipt after a restart.
 */
@Singleton
class ExchangeOrdersRepositoryImpl @Inject constructor(
    internal val exchangeApi: ExchangeApi,
    private val userIntegrityHelper: UserIntegrityHelper,
    private val userPreferences: UserPreferences,
    private val securityPreferences: SecurityPreferences,
) : ExchangeOrdersRepository {

    /**
     * The per-actor attempt journal, built over userPreferences; previewOrder and placeOrder
     * consult it before sending.
     */
    private val journal = ExchangeOrderAttemptJournal(userPreferences)

    /** Accepted previews by client intent id, with their monotonic deadline. */
    private val previews = ConcurrentHashMap<String, Pair<ExchangePlacementTuple, Long>>()

    /**
     * The actor is the stored user id as returned by exchangeAttemptId; if that is null,
     * requireActor fails with exchange_account_refresh_required.
     */
    override fun currentActorId(): String? = exchangeAttemptId(securityPreferences.getUserId())

    private fun requireActor(): String = currentActorId() ?: throw Exception(EXCHANGE_ACCOUNT_REFRESH_REQUIRED)

    /**
     * Any failed reply, missing list, or market without a usable id fails the whole catalog with
     * one code.
     */
    override suspend fun getMarkets(): Result<List<ExchangeMarket>> = exchangeCall {
        val response = exchangeApi.getMarkets()
        if (!response.isSuccessful) catalogUnavailable()
        val markets = response.body()?.markets ?: catalogUnavailable()
        markets.map { dto ->
            val marketId = exchangeAttemptId(dto.market_id) ?: catalogUnavailable()
            val limitTif = catalogTif(dto.limit_time_in_force)
            val marketTif = catalogTif(dto.market_time_in_force)
            // The whitelist and schema lists receive the same normalized values. Display symbols
            // fall back to asset codes and then to empty strings, and missing flags read as
            // disabled.
            ExchangeMarket(
                marketId = marketId,
                symbol = dto.symbol.orEmpty(),
                baseCode = dto.base_asset?.display_symbol ?: dto.base_asset?.code.orEmpty(),
                quoteCode = dto.quote_asset?.display_symbol ?: dto.quote_asset?.code.orEmpty(),
                availability = dto.availability.orEmpty(),
                admissionEnabled = dto.admission_enabled == true,
                limitTimeInForce = limitTif,
                limitEnabled = dto.limit_enabled == true,
                marketEnabled = dto.market_enabled == true,
                stopMarketEnabled = dto.stop_market_enabled == true,
                stopLimitEnabled = dto.stop_limit_enabled == true,
                marketTimeInForce = marketTif,
                schemaLimitTimeInForce = limitTif,
                schemaMarketTimeInForce = marketTif,
                policyVersion = dto.policy_version,
                inputConstraints = dto.input_constraints,
                admissionReason = dto.admission_reason,
                baseAssetCode = dto.base_asset?.code,
                quoteAssetCode = dto.quote_asset?.code,
                quoteDecimals = dto.quote_asset?.decimals,
                baseDecimals = dto.base_asset?.decimals,
            )
        }
    }

    override suspend fun getAccount(marketId: String): Result<ExchangeAccount> = exchangeCall {
        val actor = requireActor()
        val response = exchangeApi.getAccount(marketId)
        // The reply's error code, or error:<status>, becomes the failure message.
        if (!response.isSuccessful) throw Exception(replyCode(response))
        val body = response.body() ?: throw Exception(EXCHANGE_ACCOUNT_REFRESH_REQUIRED)
        // An account of another user or market is never shown.
        if (body.user_id != actor || body.market_id != marketId) throw Exception(EXCHANGE_ACCOUNT_REFRESH_REQUIRED)
        ExchangeAccount(
            marketStatus = body.market_status.orEmpty(),
            assets = body.assets.orEmpty().map {
                ExchangeAccountAsset(
                    assetId = it.asset_id.orEmpty(),
                    code = it.asset_code.orEmpty(),
                    available = accountAmount(it.available),
                    held = accountAmount(it.held),
                    total = accountAmount(it.total),
                )
            },
            userId = body.user_id,
            marketId = body.market_id,
        )
    }

    override suspend fun listOrders(scope: String, marketId: String?, cursor: String?): Result<ExchangeOrdersPage> =
        exchangeCall {
            val response = exchangeApi.listOrders(scope = scope, marketId = marketId, cursor = cursor)
            if (!response.isSuccessful) throw Exception(replyCode(response))
            val body = response.body() ?: throw Exception("empty_response")
            // Rows without an order id are dropped; next_cursor passes through unchanged for the
            // following call.
            ExchangeOrdersPage(body.orders.orEmpty().mapNotNull { it.toDomain() }, body.next_cursor)
        }

    override suspend fun getBookSnapshot(marketId: String, base: String, quote: String): Result<ExchangeBookSnapshot?> =
        exchangeCall {
            val response = exchangeApi.book(marketId, BOOK_DEPTH, BOOK_INCLUDE)
            val body = response.body()
            // A failed reply or a missing body fails with exchange_book_unavailable.
            if (!response.isSuccessful || body == null) throw Exception(EXCHANGE_BOOK_UNAVAILABLE)
            // use closes the response body after its text is read; base and quote go to the parser
            // together with the market id.
            body.use { ExchangeBookWire.parse(it.string(), marketId, base, quote) }
        }

    /**
     * Builds a limit draft from the six arguments and delegates to the draft overload.
     */
    override suspend fun previewOrder(
        marketId: String,
        side: String,
        timeInForce: String,
        quantity: String,
        limitPrice: String,
        clientIntentId: String,
        idempotencyKey: String,
    ): Result<ExchangeOrderPreview> = previewOrder(
        ExchangeOrderDraft(marketId, side, "limit", timeInForce, quantity, limitPrice),
        clientIntentId,
        idempotencyKey,
    )

    override suspend fun previewOrder(
        draft: ExchangeOrderDraft,
        clientIntentId: String,
        idempotencyKey: String,
    ): Result<ExchangeOrderPreview> = exchangeCall {
        // Checks run in order: actor, draft grammar, identifier formats, then the journal. All of
        // them run before an integrity token is requested or anything is sent.
        val actor = requireActor()
        checkedExchangeDraft(draft)
        // The intent id must come back unchanged from exchangeAttemptId, and the key must match
        // exchangeKey.
        if (exchangeAttemptId(clientIntentId) != clientIntentId || !exchangeKey(idempotencyKey)) {
            throw Exception("invalid_request")
        }
        // A placement still open blocks a new preview until it is resolved.
        journal.requirePlaceable(actor)
        // No record, or a terminal one, lets the preview go ahead; an open record fails with
        // exchange_attempt_pending.
        if (journal.read(actor)?.isTerminal == false) throw Exception(EXCHANGE_PLACEMENT_PENDING_ERROR)
        val token = userIntegrityHelper.requestToken()
        if (token.isBlank()) throw Exception("integrity_token_missing")
        // Read before the request goes out, so previewDeadline counts the server's lifetime from a
        // moment no later than its evaluation.
        val start = SystemClock.elapsedRealtime()
        val response = exchangeApi.previewOrder(
            token,
            idempotencyKey,
            ExchangeOrderPreviewRequest(
                client_intent_id = clientIntentId,
                market_id = draft.marketId,
                side = draft.side,
                order_type = draft.orderType,
                time_in_force = draft.timeInForce,
                quantity = draft.quantity,
                limit_price = draft.limitPrice,
                stop_price = draft.stopPrice,
                expires_at = draft.expiresAt,
                market_slippage_bps = draft.marketSlippageBps,
            ),
        )
        if (!response.isSuccessful) throw Exception(replyCode(response))
        val dto = response.body() ?: throw Exception("preview_unreadable")
        // Checked for every successful reply, placeable or not: a reply naming another intent,
        // user or market makes the whole preview fail.
        if (dto.client_intent_id != clientIntentId || dto.user_id != actor || dto.market?.market_id != draft.marketId) {
            throw Exception(EXCHANGE_PREVIEW_MISMATCH_ERROR)
        }
        // Only a preview that is both accepted and execution-supported gets a deadline and a
        // stored tuple. Any other preview returns with readyUntilMonoMs null and cannot be placed.
        val accepted = dto.admission_result == "accepted"
        val executionSupported = dto.execution_supported == true
        val previewId = dto.preview_id.orEmpty()
        val digest = dto.preview_digest.orEmpty()
        var readyUntil: Long? = null
        if (accepted && executionSupported) {
            val order = dto.order ?: throw Exception(EXCHANGE_PREVIEW_MISMATCH_ERROR)
            // The server's order must echo the draft. Decimals compare by value, so a draft
            // quantity of 1.0 passes against an echoed 1. An optional price the draft lacks must
            // be absent, so an echoed stop_price on a limit draft fails. Slippage is compared only
            // when the draft set one.
            val echoed = exchangeAttemptId(previewId) == previewId && exchangeDigest(digest) &&
                exchangeAttemptId(dto.operation_envelope_id) == dto.operation_envelope_id &&
                dto.market.policy_version != null &&
                order.side == draft.side && order.order_type == draft.orderType &&
                order.time_in_force == draft.timeInForce &&
                sameDecimal(order.quantity, draft.quantity) && exchangeInteger(order.quantity_base) &&
                exchangeOptionalDecimal(order.limit_price, draft.limitPrice) &&
                exchangeOptionalDecimal(order.stop_price, draft.stopPrice) &&
                exchangeOptionalInstant(order.expires_at, draft.expiresAt) &&
                (draft.marketSlippageBps == null || order.market_slippage_bps == draft.marketSlippageBps)
            if (!echoed) throw Exception(EXCHANGE_PREVIEW_MISMATCH_ERROR)
            // A missing expiry, or an unparseable evaluated_at or expires_at, fails as
            // preview_unreadable.
            val expiresAt = dto.expires_at ?: throw Exception("preview_unreadable")
            val evaluated = runCatching { Instant.parse(dto.evaluated_at) to Instant.parse(expiresAt) }
                .getOrElse { throw Exception("preview_unreadable") }
            val deadline = previewDeadline(start, evaluated.first, evaluated.second)
            readyUntil = deadline
            // placementKey stays empty until placeOrder copies in its idempotency key; slippage is
            // taken from the server's echo, not from the draft.
            val tuple = ExchangePlacementTuple(
                actorId = actor,
                marketId = draft.marketId,
                clientIntentId = clientIntentId,
                previewId = previewId,
                previewDigest = digest,
                placementKey = "",
                previewOperationEnvelopeId = dto.operation_envelope_id.orEmpty(),
                marketPolicyVersion = dto.market.policy_version,
                referenceVersion = dto.reference_price?.version,
                previewExpiresAt = expiresAt,
                side = draft.side,
                orderType = draft.orderType,
                timeInForce = draft.timeInForce,
                quantity = draft.quantity,
                quantityBase = order.quantity_base.orEmpty(),
                limitPrice = draft.limitPrice,
                stopPrice = draft.stopPrice,
                orderExpiresAt = draft.expiresAt,
                marketSlippageBps = order.market_slippage_bps,
            )
            // Replaces any earlier preview for this intent, so only the latest preview id and
            // digest can be placed.
            previews[clientIntentId] = tuple to deadline
        }
        val holdAsset = dto.hold?.asset_id
        // Display figures fall back to empty strings. The before and after balances are looked up
        // by the hold's asset id and stay empty without a hold, and reasonCode prefers reason_code
        // over disabled_reason.
        ExchangeOrderPreview(
            clientIntentId = clientIntentId,
            previewId = previewId,
            previewDigest = digest,
            accepted = accepted,
            executionSupported = executionSupported,
            reasonCode = dto.reason_code ?: dto.disabled_reason.orEmpty(),
            hold = dto.hold?.amount.orEmpty(),
            maxFee = dto.fee?.total_cap.orEmpty(),
            pnodeGas = dto.gas?.total_cap.orEmpty(),
            availableBefore = holdAsset?.let { dto.balances?.get(it)?.available }.orEmpty(),
            availableAfter = holdAsset?.let { dto.after_placement?.get(it)?.available_after }.orEmpty(),
            expiresAt = dto.expires_at.orEmpty(),
            userId = dto.user_id,
            marketId = dto.market.market_id,
            reviewedDraft = draft,
            readyUntilMonoMs = readyUntil,
        )
    }

    override suspend fun lookupIntent(clientIntentId: String): Result<ExchangeIntentStatus> = exchangeCall {
        val actor = requireActor()
        // A transport failure becomes an unknown outcome rather than a plain error.
        val response = unknownOnFailure { exchangeApi.lookupIntent(clientIntentId) }
        if (!response.isSuccessful) {
            // A 401, or any status that MutationOutcome counts as unknown, leaves the intent
            // undecided; other refusals fail with their code.
            if (response.code() == 401 || MutationOutcome.isUnknownStatus(response.code())) {
                throw OperationOutcomeUnknownException(response.code())
            }
            throw Exception(replyCode(response))
        }
        // A successful reply without a body is also treated as unknown.
        val status = response.body() ?: throw OperationOutcomeUnknownException(response.code())
        // A reply without user_id is accepted; one naming another user is not.
        if (status.user_id != null && status.user_id != actor) throw Exception(EXCHANGE_ACCOUNT_REFRESH_REQUIRED)
        // An answer about the journal's open attempt resolves it.
        val record = journal.read(actor)
        // Only a reply about the journal's open attempt for this same intent updates the journal.
        // For an order kind the order is re-read, and a failed read passes null to
        // resolveIntentReply.
        if (record != null && !record.isTerminal && record.tuple.clientIntentId == clientIntentId) {
            val order = status.order_id?.takeIf { status.kind == "order" }?.let { id ->
                exchangeApi.getOrder(id).takeIf { it.isSuccessful }?.body()?.order
            }
            journal.resolveIntentReply(record.tuple, response.code(), status, order)
        }
        // Missing fields become empty strings, and retryAfterSec defaults to 0.
        ExchangeIntentStatus(
            kind = status.kind.orEmpty(),
            state = status.state.orEmpty(),
            orderId = status.order_id.orEmpty(),
            retryAfterSec = status.retry_after_sec ?: 0,
            userId = status.user_id,
            clientIntentId = status.client_intent_id,
        )
    }

    /**
     * Reports the journal's last attempt for the actor, or null when there is none. unresolved
     * stays true until the record turns terminal, and orderId comes from its witness.
     */
    override suspend fun recoverPlacement(): Result<ExchangePlacementRecovery?> = exchangeCall {
        val actor = requireActor()
        journal.read(actor)?.let { record ->
            ExchangePlacementRecovery(
                userId = actor,
                marketId = record.tuple.marketId,
                clientIntentId = record.tuple.clientIntentId,
                unresolved = !record.isTerminal,
                orderId = record.witness?.orderId,
            )
        }
    }

    override suspend fun placeOrder(
        clientIntentId: String,
        previewId: String,
        previewDigest: String,
        idempotencyKey: String,
        isBindingCurrent: () -> Boolean,
    ): Result<ExchangeOrder> = exchangeCall {
        // No entry means the preview was never placeable, was already placed, was dropped after
        // expiring, or the process restarted; every one of these fails as preview_expired.
        val (previewed, deadline) = previews[clientIntentId] ?: throw Exception(EXCHANGE_PREVIEW_EXPIRED)
        // A stale or foreign preview id or digest fails as a mismatch, without removing the entry.
        if (previewed.previewId != previewId || previewed.previewDigest != previewDigest) {
            throw Exception(EXCHANGE_PREVIEW_MISMATCH_ERROR)
        }
        // elapsedRealtime is the same monotonic clock the deadline was built on. Reaching the
        // deadline exactly already counts as expired, and the entry is dropped.
        if (SystemClock.elapsedRealtime() >= deadline) {
            previews.remove(clientIntentId)
            throw Exception(EXCHANGE_PREVIEW_EXPIRED)
        }
        if (!exchangeKey(idempotencyKey)) throw Exception("invalid_request")
        // A change of signed-in user since the preview fails before the journal is touched.
        if (currentActorId() != previewed.actorId) throw Exception(EXCHANGE_ACCOUNT_REFRESH_REQUIRED)
        // The idempotency key becomes part of the tuple that the journal seals.
        val tuple = previewed.copy(placementKey = idempotencyKey)
        // A journal IllegalStateException keeps its message as the failure code; any other save
        // failure becomes exchange_attempt_save_failed.
        val record = try {
            journal.seal(tuple)
        } catch (e: IllegalStateException) {
            throw Exception(e.message)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw Exception(EXCHANGE_ATTEMPT_SAVE_FAILED)
        }
        // A terminal record means this tuple was settled earlier, so a confirmed order is re-read
        // and returned instead of sending again. A terminal record without a confirmed order fails
        // as preview_expired, and a failed re-read fails as an unknown outcome.
        if (record.isTerminal) {
            // This exact placement was settled before: an order was confirmed, or its absence.
            val orderId = record.witness?.orderId?.takeIf { record.phase == ExchangeAttemptPhase.ORDER_CONFIRMED }
                ?: throw Exception(EXCHANGE_PREVIEW_EXPIRED)
            return@exchangeCall exchangeApi.getOrder(orderId).body()?.order?.toDomain()
                ?: throw OperationOutcomeUnknownException()
        }
        // The token is obtained before the possible send is claimed, so a missing token fails
        // while the journal is not yet marked.
        val token = userIntegrityHelper.requestToken()
        if (token.isBlank()) throw Exception("integrity_token_missing")
        // From here on the request may reach the server, so a fault leaves the outcome unknown.
        val reply = unknownOnFailure {
            // The attempt is marked as possibly sent inside the guard, so a failure in either the
            // journal or the send yields an unknown outcome rather than a plain error.
            journal.claimPossibleSend(tuple)
            placeOrderReply(isBindingCurrent, this, token, tuple)
        }
        if (!reply.isSuccessful) {
            val code = reply.code()
            // As in lookupIntent, a 401 and MutationOutcome's unknown statuses are not taken as
            // refusals.
            if (code == 401 || MutationOutcome.isUnknownStatus(code)) throw OperationOutcomeUnknownException(code)
            throw Exception(replyCode(reply))
        }
        val dto = reply.body()?.order
        // A missing or unqualified order leaves the journal open for lookupIntent to settle.
        if (dto == null || !qualifiedOrder(tuple, dto)) throw OperationOutcomeUnknownException(reply.code())
        // The journal is resolved before the preview is dropped; if resolving throws, the preview
        // entry stays.
        journal.resolvePlacementReply(tuple, reply.code(), dto)
        previews.remove(clientIntentId)
        dto.toDomain() ?: throw OperationOutcomeUnknownException(reply.code())
    }

    /**
     * A plain cancel by id: no record is stored or archived, and the HTTP status is dropped.
     */
    override suspend fun cancelOrder(
        orderId: String,
        clientIntentId: String,
        idempotencyKey: String,
    ): Result<ExchangeCancelResult> = exchangeCall { sendCancel(orderId, clientIntentId, idempotencyKey).first }

    /**
     * Cancels only while the server still holds the reviewed row; the cancel is recorded before
     * it is sent and archived with its receipt once it is settled.
     */
    override suspend fun cancelReviewedOrder(
        order: ExchangeOrder,
        clientIntentId: String,
        idempotencyKey: String,
    ): Result<ExchangeCancelResult> = exchangeCall {
        val actor = requireActor()
        // Re-reads the order; a failed read counts as a changed order.
        val current = exchangeApi.getOrder(order.orderId).takeIf { it.isSuccessful }?.body()?.order
        // The fresh order, mapped the same way as for display, must equal the reviewed one, be in
        // a cancelable state, and belong to the actor.
        if (current == null || current.toDomain() != order || current.status !in CANCELABLE_ORDER_STATES ||
            current.user_id != actor
        ) {
            throw Exception("cancel_order_changed")
        }
        // The record is built from the fresh read, so its version and envelope are what recovery
        // later requires of the order.
        val record = CancelRecord(
            market = exchangeAttemptId(current.market_id) ?: throw Exception("cancel_order_changed"),
            order = order.orderId,
            intent = exchangeAttemptId(clientIntentId) ?: throw Exception("invalid_request"),
            key = idempotencyKey.takeIf { exchangeKey(it) } ?: throw Exception("invalid_request"),
            version = current.row_version?.takeIf { exchangeInteger(it) }?.toLongOrNull()
                ?: throw Exception("cancel_order_changed"),
            orderEnvelope = exchangeAttemptId(current.operation_envelope_id) ?: throw Exception("cancel_order_changed"),
        ).encode()
        val stored = userPreferences.readExchangeCancel(actor, order.orderId)
        // firstSend is true only when nothing is stored yet for this order; a retry with an
        // identical record skips the write.
        val firstSend = stored == null
        // The compare-and-set runs against the value just read, so a concurrent change to the
        // stored record fails the cancel before it is sent.
        if (stored != record && !userPreferences.compareAndSetExchangeCancel(actor, order.orderId, stored, record)) {
            throw Exception(EXCHANGE_ATTEMPT_SAVE_FAILED)
        }
        val (result, status) = try {
            sendCancel(order.orderId, clientIntentId, idempotencyKey)
        } catch (refusal: CancelRefusedException) {
            // A refusal that proves nothing was created settles the record.
            if (cancelRefusalCreatedNothing(refusal.status, refusal.message, firstSend)) {
                // A 400 invalid_request or a 403 settles the record only on a first send, while
                // 409 and 404 with their codes settle it on any send.
                userPreferences.archiveExchangeCancel(actor, order.orderId, clientIntentId, record, "refused")
            }
            // The refusal's code is rethrown as a plain exception, so callers see only the code.
            throw Exception(refusal.message)
        }
        // A requested receipt stays stored for recoverCancels to follow up.
        if (status in 200..299 && (result.state == "applied" || result.state == "refused")) {
            userPreferences.archiveExchangeCancel(actor, order.orderId, clientIntentId, record, result.state)
        }
        result
    }

    /**
     * Only the first stored cancel is reported.
     */
    override suspend fun recoverCancel(): Result<ExchangeCancelRecovery?> = recoverCancels().map { it.firstOrNull() }

    override suspend fun recoverCancels(): Result<List<ExchangeCancelRecovery>> = exchangeCall {
        val actor = requireActor()
        // A record kept under the older actor-only key is moved to its order first.
        userPreferences.readLegacyExchangeCancel(actor)?.let { legacy ->
            userPreferences.moveLegacyExchangeCancel(actor, CancelRecord.decode(legacy).order, legacy)
        }
        // Each stored cancel costs one order read. A failed read or an empty body fails the whole
        // recovery as unknown, after any earlier records in the list have already been archived.
        userPreferences.readExchangeCancels(actor).map { (orderId, raw) ->
            val record = CancelRecord.decode(raw)
            val response = unknownOnFailure { exchangeApi.getOrder(orderId) }
            if (!response.isSuccessful) throw OperationOutcomeUnknownException(response.code())
            val body = response.body() ?: throw OperationOutcomeUnknownException(response.code())
            // The order and the intent are each used only when they match the stored record.
            val order = body.order?.takeIf { it.matchesCancelOrder(actor, record) }
            val intent = body.cancel_intent?.takeIf {
                body.cancel_recovery_schema == CANCEL_RECOVERY_SCHEMA && it.matchesCancelIntent(record)
            }
            // The matched intent's state wins, even a requested one on a closed order. Otherwise a
            // closed matching order settles as refused, and anything else stays unknown.
            val state = when {
                intent != null -> intent.state.orEmpty()
                // The order closed without this cancel: nothing is left to settle.
                order != null && order.status in TERMINAL_CANCEL_ORDER_STATES -> "refused"
                else -> "unknown"
            }
            // Unknown and requested states leave the record stored for the next recovery.
            if (state == "applied" || state == "refused") {
                userPreferences.archiveExchangeCancel(actor, orderId, record.intent, raw, state)
            }
            ExchangeCancelRecovery(orderId, state, order?.toDomain())
        }
    }

    override suspend fun readStopPhase(orderId: String): Result<ExchangeStopPhase?> = exchangeCall {
        val response = exchangeApi.getOrder(orderId)
        if (!response.isSuccessful) throw Exception(replyCode(response))
        val body = response.body() ?: throw Exception("empty_response")
        val order = body.order
        // A phase is reported only for a stop order that is still reserved or active; other orders
        // give null even when stop_phase is present.
        if (order?.order_type in EXCHANGE_STOP_ORDER_TYPES && order?.status in EXCHANGE_STOP_PHASE_ORDER_STATES) {
            exchangeStopPhase(body.stop_phase)
        } else {
            null
        }
    }

    /** Sends one cancel; returns the result with the HTTP status, or throws a refusal. */
    private suspend fun sendCancel(
        orderId: String,
        clientIntentId: String,
        idempotencyKey: String,
    ): Pair<ExchangeCancelResult, Int> {
        // A blank integrity token fails before anything is sent.
        val token = userIntegrityHelper.requestToken()
        if (token.isBlank()) throw Exception("integrity_token_missing")
        val reply = MutationOutcome.send {
            exchangeApi.cancelOrder(orderId, token, idempotencyKey, ExchangeOrderCancelRequest(clientIntentId))
        }
        if (!reply.isSuccessful) {
            // A 401 leaves the outcome unknown. Every other failure becomes a refusal carrying the
            // error code, or error:<status> when that code is blank.
            if (reply.status == 401) throw OperationOutcomeUnknownException(reply.status)
            throw CancelRefusedException(reply.status, reply.errorCode.ifBlank { "error:${reply.status}" })
        }
        val intent = reply.body()?.cancel_intent
        // The receipt must name this order and this client intent, with a known state and
        // well-formed ids; otherwise the outcome is unknown.
        if (intent == null || !intent.isQualifiedCancelIntent(orderId) || intent.client_intent_id != clientIntentId) {
            throw OperationOutcomeUnknownException(reply.status)
        }
        // The status is returned for cancelReviewedOrder's 2xx check.
        return ExchangeCancelResult(intent.state.orEmpty(), reply.body()?.order?.toDomain()) to reply.status
    }

    /**
     * Carries the HTTP status alongside the code so cancelRefusalCreatedNothing can judge the
     * refusal; cancelReviewedOrder rethrows its code as a plain exception.
     */
    private class CancelRefusedException(val status: Int, code: String) : Exception(code)

    /** The body's "code", then "error", then "error:<status>". */
    private fun replyCode(response: Response<*>): String {
        /**
         * A failure while reading the error body counts as no body, which falls back to
         * error:<status>.
         */
        val text = runCatching { response.errorBody()?.string() }.getOrNull()
        return MutationOutcome.errorCode(text).ifBlank { "error:${response.code()}" }
    }
}
