package com.raldenor.core.data.repository

import com.raldenor.core.data.idempotency.EXCHANGE_KNOWN_ORDER_STATES
import com.raldenor.core.data.idempotency.ExchangeAttemptPhase
import com.raldenor.core.data.idempotency.ExchangeOrderAttemptRecord
import com.raldenor.core.data.idempotency.ExchangePlacementTuple
import com.raldenor.core.data.idempotency.OperationOutcomeUnknownException
import com.raldenor.core.data.idempotency.exchangeAttemptId
import com.raldenor.core.data.idempotency.qualifiedOrder
import com.raldenor.core.network.api.ExchangeBookSnapshot
import com.raldenor.core.network.api.ExchangeCancelIntentDto
import com.raldenor.core.network.api.ExchangeOrderDto
import com.raldenor.core.network.api.ExchangeOrderHoldDto
import java.math.BigInteger
import java.time.Duration
import java.time.Instant
import java.util.Locale
import java.util.concurrent.CancellationException

interface ExchangeOrdersRepository {
    suspend fun getAccount(marketId: String): Result<ExchangeAccount>
    suspend fun getMarkets(): Result<List<ExchangeMarket>>
    suspend fun listOrders(
        scope: String,
        marketId: String?,
        cursor: String? = null,
    ): Result<ExchangeOrdersPage>
    fun currentActorId(): String? = null
    /**
     * Unless overridden, this succeeds with a null snapshot, so callers must read null as "no
     * snapshot" rather than as an error.
     */
    suspend fun getBookSnapshot(
        marketId: String,
        base: String,
        quote: String,
    ): Result<ExchangeBookSnapshot?> =
        Result.success(null)
    suspend fun previewOrder(
        marketId: String,
        side: String,
        timeInForce: String,
        quantity: String,
        limitPrice: String,
        clientIntentId: String,
        idempotencyKey: String,
    ): Result<ExchangeOrderPreview>

    suspend fun previewOrder(
        draft: ExchangeOrderDraft,
        clientIntentId: String,
        idempotencyKey: String,
    ): Result<ExchangeOrderPreview>

    suspend fun lookupIntent(clientIntentId: String): Result<ExchangeIntentStatus>
    /**
     * Unless overridden, this succeeds with null. Overriding recoverCancel alone also changes what
     * recoverCancels returns.
     */
    suspend fun recoverPlacement(): Result<ExchangePlacementRecovery?> =
        Result.success(null)
    suspend fun recoverCancel(): Result<ExchangeCancelRecovery?> =
        Result.success(null)

    /** By default wraps the single recovered cancellation, if any, in a list. */
    suspend fun recoverCancels(): Result<List<ExchangeCancelRecovery>> =
        recoverCancel().map { listOfNotNull(it) }

    /**
     * By default isBindingCurrent is a check that always passes.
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
     * By default only order.orderId is passed on, and the rest of the reviewed order is ignored.
     */
    suspend fun cancelReviewedOrder(
        order: ExchangeOrder,
        clientIntentId: String,
        idempotencyKey: String,
    ): Result<ExchangeCancelResult> = cancelOrder(order.orderId, clientIntentId, idempotencyKey)

    /**
     * Unless overridden, this succeeds with a null phase.
     */
    suspend fun readStopPhase(orderId: String): Result<ExchangeStopPhase?> =
        Result.success(null)
}

val EXCHANGE_STOP_ORDER_TYPES = setOf("stop_market", "stop_limit")

val EXCHANGE_STOP_PHASE_ORDER_STATES = setOf("reserved", "active")

internal val CANCELABLE_ORDER_STATES = setOf("reserved", "active", "partially_filled")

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
    if (!exchangeOrderTypeEnabled(market, orderType)) return null
    val grammar = exchangeTimeInForceGrammar(orderType)
    // The check is endsWith, so stop_market takes the market lists and stop_limit takes the limit
    // lists.
    val schema = if (orderType.endsWith("market")) {
        market.schemaMarketTimeInForce
    } else {
        market.schemaLimitTimeInForce
    }
    // gtd is skipped because a draft with gtd must carry expiresAt, which a default cannot
    // provide. Schema order sets the preference: a market schema of [ioc, fok] with a whitelist of
    // [fok] yields fok.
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
    return whitelist.filter { it in grammar }
}

/**
 * An unknown order type is never enabled, so it never gets a default time-in-force.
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
    // Duration.toMillis and addExact both throw ArithmeticException on overflow, and that becomes
    // preview_unreadable. The preview_mismatch exception is not arithmetic, so it passes through
    // unchanged. For example, a start of 5 000 ms with a 30 s lifetime gives a deadline of 35 000
    // ms.
    return try {
        val ttl = Duration.between(evaluated, expires).toMillis()
        // A preview already spent at evaluation must fail as stale.
        if (ttl <= 0) throw Exception(EXCHANGE_PREVIEW_MISMATCH_ERROR)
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
        // Both row versions are compared as BigInteger, so neither side is limited to Long. A
        // newer row always matches. An equal row version matches only if the state is unchanged.
        // If either row version is missing or not a number, the witness does not match.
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
        // All four base quantities must be present and non-negative atomic integers. The hold that
        // follows is required, but gas_hold may be absent. A row_version that is missing,
        // malformed or too big for a Long is read as 0, so it passes only when the record's
        // version is 0 or less.
        validAtomic(it)
    } &&
    hold?.let { it.validCancelHold() } == true &&
    gas_hold?.let { it.validCancelHold() } ?: true &&
    validCancelInstant(updated_at) &&
    (closed_at == null || validCancelInstant(closed_at))

/**
 * This admits zero or a positive integer without leading zeros, up to 256 digits.
 */
internal val NONNEGATIVE_ATOMIC = Regex("0|[1-9][0-9]{0,255}")

private fun validAtomic(value: String?): Boolean = value != null && NONNEGATIVE_ATOMIC.matches(value)

/**
 * Null, or anything Instant.parse rejects, fails.
 */
private fun validCancelInstant(value: String?): Boolean = value?.let { runCatching { Instant.parse(it) }.isSuccess } == true

/**
 * Asset, chain and status must be non-blank, and every amount must be a non-negative atomic
 * integer.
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
 * These are the only cancel receipt states accepted by isQualifiedCancelIntent.
 */
private val CANCEL_RECEIPT_STATES = setOf("requested", "applied", "refused")

/**
 * Because this returns Nothing, it can be used on the right of ?: in place of a value.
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
 * Two null values match, and a single null does not. Values are compared as moments, not as text,
 * and an unparseable value never matches.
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
    // marketId must come back unchanged from exchangeAttemptId. A limit price must be present
    // exactly when the type ends in "limit", and a stop price exactly when it starts with "stop_".
    // The time-in-force is not checked against the per-type grammar here.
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
    // && binds tighter than ||, so a null slippage always passes. A set value passes only on
    // market-family types and within 1..10 000.
    val slippageOk = draft.marketSlippageBps == null ||
        (!priceBounded) && draft.marketSlippageBps in 1..10_000
    if (!slippageOk) throw Exception("invalid_request")
    return draft
}

/**
 * Maps a wire order for display; `null` without an order id. Unknown
 * status, side and type tokens are kept verbatim.
 */
internal fun ExchangeOrderDto.toDomain(): ExchangeOrder? {
    // A blank order id is treated the same as a missing one.
    val orderId = order_id?.takeIf { it.isNotBlank() } ?: return null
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
    // The raw string is returned unchanged. Zero and fractions are accepted, but the integer part
    // must not have a leading zero, and the whole value is limited to 128 characters.
    if (raw != null && raw.length <= 128 && raw.matches(Regex("(0|[1-9][0-9]*)(\\.[0-9]+)?"))) return raw
    // A malformed balance fails closed instead of being shown.
    throw Exception(EXCHANGE_ACCOUNT_REFRESH_REQUIRED)
}

const val EXCHANGE_MARKET_AVAILABLE = "available"
const val EXCHANGE_MARKET_CATALOG_UNAVAILABLE = "exchange_market_catalog_unavailable"
const val EXCHANGE_BOOK_UNAVAILABLE = "exchange_book_unavailable"
const val EXCHANGE_ACCOUNT_REFRESH_REQUIRED = "exchange_account_refresh_required"
const val EXCHANGE_PREVIEW_MISMATCH_ERROR = "preview_mismatch"
const val EXCHANGE_PREVIEW_EXPIRED = "preview_expired"
const val EXCHANGE_ATTEMPT_SAVE_FAILED = "exchange_attempt_save_failed"
const val EXCHANGE_ORDER_PLACEMENT_UNAVAILABLE = "order_placement_not_available"
const val EXCHANGE_PLACEMENT_PENDING_ERROR = "exchange_attempt_pending"

private const val BOOK_DEPTH = 20

private const val BOOK_INCLUDE = "graph_reference"

private const val CANCEL_ORDER_NOT_CANCELLABLE = "order_not_cancellable"

private const val CANCEL_RECOVERY_SCHEMA = "exchange-order-cancel-recovery.v1"

/**
 * Whole-number filled percentage (rounded down) of the base quantities,
 * or "—" when either is missing or the total is not positive.
 */
fun filledPercent(quantityBase: String?, filledBase: String?): String {
    // Rounding is down by integer division: a quantity of 3 with 2 filled gives 200 / 3 = 66%.
    val total = quantityBase?.toBigIntegerOrNull() ?: return "—"
    val filled = filledBase?.toBigIntegerOrNull() ?: return "—"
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
    // Values are trimmed first, so " 1.50" equals "1.5".
    if (a == null || b == null) return false
    return (a.trim().toBigDecimalOrNull() ?: return false)
        .compareTo(b.trim().toBigDecimalOrNull() ?: return false) == 0
}

/**
 * Any other exception becomes OperationOutcomeUnknownException, and its cause is dropped.
 */
private inline fun <T> unknownOnFailure(block: () -> T): T = try {
    block()
} catch (e: CancellationException) {
    // Cooperative cancellation must keep propagating.
    throw e
} catch (e: OperationOutcomeUnknownException) {
    // An unknown outcome is rethrown as it is, so it is never wrapped twice.
    throw e
} catch (_: Exception) {
    throw OperationOutcomeUnknownException()
}

/**
 * Only Exception is captured, so a Throwable that is not an Exception still propagates.
 */
private inline fun <T> exchangeCall(block: () -> T): Result<T> = try {
    Result.success(block())
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    Result.failure(e)
}
