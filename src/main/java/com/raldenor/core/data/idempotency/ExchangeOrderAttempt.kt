/*
 * Shared rules for checking exchange order data against a locally sealed placement tuple.
 * qualifiedOrder accepts a backend order only when every identity and order field equals the
 * tuple's and the order's ids, status and row version are well formed. orderWitness then copies
 * the order into a witness. The codec also uses the id and number helpers to validate stored
 * records and the terminal index.
 */
package com.raldenor.core.data.idempotency

import com.raldenor.core.network.api.ExchangeOrderDto
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID

const val EXCHANGE_ATTEMPT_PENDING = "exchange_attempt_pending"
/**
 * The codec rejects a terminal index holding more intent ids than this.
 */
const val EXCHANGE_TERMINAL_LIMIT = 20
/**
 * A witness state or order status outside this set fails validation.
 */
val EXCHANGE_KNOWN_ORDER_STATES: Set<String> =
    setOf(
        "reserved",
        "active",
        "partially_filled",
        "cancel_requested",
        "filled",
        "cancelled",
        "expired",
        "failed",
        "reversed",
    )

/**
 * Throws IllegalArgumentException when the order has no status, so a witness never gets a null
 * state.
 */
internal fun orderWitness(source: String, order: ExchangeOrderDto) =
    ExchangeAttemptWitness(source, requireNotNull(order.status), order.order_id, order.operation_envelope_id, order.row_version)

fun qualifiedOrder(tuple: ExchangePlacementTuple, order: ExchangeOrderDto): Boolean =
    order.user_id == tuple.actorId &&
        order.client_intent_id == tuple.clientIntentId &&
        order.market_id == tuple.marketId &&
        order.side == tuple.side &&
        order.order_type == tuple.orderType &&
        order.time_in_force == tuple.timeInForce &&
        canonicalId(order.order_id) && canonicalId(order.operation_envelope_id) &&
        order.status in EXCHANGE_KNOWN_ORDER_STATES && nonnegativeInteger(order.row_version) &&
        order.quantity_base == tuple.quantityBase && samePlain(order.quantity, tuple.quantity) &&
        sameOptionalPlain(order.limit_price, tuple.limitPrice) && sameOptionalPlain(order.stop_price, tuple.stopPrice) &&
        sameOptionalInstant(order.expires_at, tuple.orderExpiresAt)

/**
 * Returns the lowercase canonical UUID text, or null for any other input.
 */
fun exchangeAttemptId(raw: String?): String? {
    // Parsing alone would accept short or padded forms, so the length and trim checks reject them
    // first.
    if (raw == null || raw.length != 36 || raw != raw.trim()) return null
    // The text must equal UUID.toString() ignoring case, and the nil UUID is refused. An uppercase
    // id therefore returns its lowercase form, which canonicalId then rejects.
    return runCatching { UUID.fromString(raw) }.mapCatching { requireNotNull(it.toString().takeIf { _ -> it.toString().equals(raw, true) && it != UUID(0, 0) }) }.getOrNull()
}

internal fun canonicalId(raw: String?): Boolean = raw != null && exchangeAttemptId(raw) == raw
/**
 * Only unsigned plain decimals up to 128 chars. "1e3", "-1" and "0.0" all fail.
 */
internal fun positivePlain(raw: String): Boolean = raw.length <= 128 && raw.matches(Regex("[0-9]+(\\.[0-9]+)?")) && raw.toBigDecimalOrNull()?.signum() == 1
internal fun positiveInteger(raw: String): Boolean = raw.length <= 256 && raw.matches(Regex("[1-9][0-9]*"))
internal fun nonnegativeInteger(raw: String?): Boolean = raw != null && raw.length <= 256 && raw.matches(Regex("0|[1-9][0-9]*"))
/**
 * compareTo ignores scale, so "1.50" matches "1.5".
 */
private fun samePlain(actual: String?, expected: String): Boolean =
    actual != null && positivePlain(actual) && BigDecimal(actual).compareTo(BigDecimal(expected)) == 0
private fun sameOptionalPlain(actual: String?, expected: String?): Boolean = if (expected == null) actual == null else samePlain(actual, expected)
/**
 * Two nulls match, one null does not, and text that fails to parse gives false rather than
 * throwing.
 */
private fun sameOptionalInstant(actual: String?, expected: String?): Boolean =
    if (actual == null || expected == null) actual == expected else runCatching { Instant.parse(actual) == Instant.parse(expected) }.getOrDefault(false)
