/*
 * Builds an ExchangeLiveAxis from a market's input constraints and a visible order book, returning
 * null as soon as any constraint or price fails validation. Unit strings become BigInteger values
 * and are scaled only at the end, by base decimals or the price tick scale. The price range comes
 * from at least two distinct book prices, or otherwise from a qualified graph reference, which
 * also supplies reference bands and rounded ladders. Order-type wire names, blocking attempt
 * states, stop-phase cancel eligibility and a UUID pattern sit alongside.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.EXCHANGE_STOP_ORDER_TYPES
import com.raldenor.core.data.repository.EXCHANGE_STOP_PHASE_ORDER_STATES
import com.raldenor.core.data.repository.ExchangeMarket
import com.raldenor.core.data.repository.ExchangeOrder
import com.raldenor.core.network.api.ExchangeBookSnapshot
import com.raldenor.core.network.api.ExchangeGraphReference
import java.math.BigDecimal
import java.math.BigInteger

/** Converts integer price units at the given scale into a decimal price. */
private fun priceAt(scale: Int, value: BigInteger): BigDecimal = BigDecimal(value, scale)

/**
 * liveAxisFrom rejects constraints whose schema differs from this exact string.
 */
private const val INPUT_CONSTRAINTS_SCHEMA = "exchange-order-input-constraints.v1"

/**
 * Accepts 1 to 78 digit positive integers with no leading zero, so "0", "007" and signed values
 * fail before parsing.
 */
private val positiveUnits = Regex("[1-9][0-9]{0,77}")

internal val ReadOnlyOrderType.wire: String
    get() = when (this) {
        ReadOnlyOrderType.MARKET -> "market"
        ReadOnlyOrderType.LIMIT -> "limit"
        ReadOnlyOrderType.STOP_MARKET -> "stop_market"
        ReadOnlyOrderType.STOP_LIMIT -> "stop_limit"
    }

internal fun qualifiedExchangeLiveAxis(market: ExchangeMarket): ExchangeLiveAxis? = null

internal fun liveAxisFrom(market: ExchangeMarket, book: ExchangeBookSnapshot?): ExchangeLiveAxis? {
    // A null book also returns here, and book is non-null from here on.
    if (book?.levelsVisible != true) return null
    val c = market.inputConstraints ?: return null
    if (c.schema != INPUT_CONSTRAINTS_SCHEMA) return null
    // Both scales must fall in 0..36, or no axis is built.
    val b = market.baseDecimals?.takeIf { it in 0..36 } ?: return null
    val scale = c.price_tick_scale?.takeIf { it in 0..36 } ?: return null
    val tick = c.price_tick_mantissa?.takeIf(positiveUnits::matches)?.let(::BigInteger) ?: return null
    val lot = c.quantity_lot_base?.takeIf(positiveUnits::matches)?.let(::BigInteger) ?: return null
    val min = c.min_quantity_base?.takeIf(positiveUnits::matches)?.let(::BigInteger) ?: return null
    val maxQ = c.max_quantity_base?.takeIf(positiveUnits::matches)?.let(::BigInteger) ?: return null
    // The API constraints must already be lot-aligned.
    if (min.mod(lot).signum() != 0 || maxQ.mod(lot).signum() != 0 || maxQ <= min) return null
    // Converts a price to tick units, or null if fractional, non-positive or off the tick
    // multiple. Example: scale 2, tick 5: 1.25 gives 125, kept; 1.23 gives 123, null.
    fun ticks(r: BigDecimal): BigInteger? {
        val v = r.movePointRight(scale).stripTrailingZeros()
        if (v.scale() > 0) return null
        val n = v.toBigIntegerExact()
        return if (n.signum() > 0 && n.mod(tick).signum() == 0) n else null
    }
    // Any visible price off the tick grid invalidates the whole axis.
    val visible = book.prices.map { ticks(it) ?: return null }.distinct()
    val low: BigInteger
    val high: BigInteger
    val qualifiedAxis: GraphReferenceAxis?
    if (visible.size >= 2) {
        // Two or more distinct book prices set the range to their min and max, with no reference
        // axis.
        qualifiedAxis = null
        low = visible.min()!!
        high = visible.max()!!
    } else {
        // Fewer than two distinct prices, even none, need a qualified graph reference, which
        // GraphReferenceAxis.from can still reject.
        val qualified = (book.graphReference as? ExchangeGraphReference.Qualified) ?: return null
        qualifiedAxis = GraphReferenceAxis.from(qualified, tick, scale) ?: return null
        low = qualifiedAxis.minUnits
        high = qualifiedAxis.maxUnits
    }

    // With no reference axis the ladder is just [low, high].
    fun ladder(maxFractionDigits: Int): List<BigInteger> =
        if (qualifiedAxis != null) GraphReferenceAxis.roundSteps(low, high, tick, maxFractionDigits)
        else listOf(low, high)

    val steps = ladder(3)
    val wideSteps = ladder(5)

    // Reference bounds stay null unless the range came from a graph reference. Example: min 1000
    // with b 3 gives quantityMin 1.000.
    return ExchangeLiveAxis(
        quantityMin = BigDecimal(min, b),
        quantityMax = BigDecimal(maxQ, b),
        quantityStep = BigDecimal(lot, b),
        priceLow = priceAt(scale, low),
        priceHigh = priceAt(scale, high),
        priceStep = priceAt(scale, tick),
        priceTicksNarrow = steps.map { priceAt(scale, it) },
        priceTicksWide = wideSteps.map { priceAt(scale, it) },
        referenceLow = qualifiedAxis?.let { priceAt(scale, it.bandLowerUnits()) },
        referenceHigh = qualifiedAxis?.let { priceAt(scale, it.bandUpperUnits()) },
    )
}

/**
 * NONE, PREVIEWING, READY, EXPIRED, ACCEPTED and NOT_CREATED are left out.
 */
internal val simpleLiveBlocking: Set<SimpleLiveAttempt> = setOf(
    SimpleLiveAttempt.SENDING, SimpleLiveAttempt.UNKNOWN, SimpleLiveAttempt.RESTORED, SimpleLiveAttempt.UNREADABLE,
    SimpleLiveAttempt.CONFLICT, SimpleLiveAttempt.LOGIN, SimpleLiveAttempt.OTHER_ACTOR,
)

/**
 * Needs filledPercent to be exactly "0%"; "0.0%" fails.
 */
internal fun simpleStopPhaseEligible(order: ExchangeOrder, outcome: SimpleCancelOutcome?): Boolean =
    order.orderType in EXCHANGE_STOP_ORDER_TYPES && order.status in EXCHANGE_STOP_PHASE_ORDER_STATES &&
    !order.cancelPending && outcome == null && order.filledPercent == "0%"

/**
 * Only lowercase 8-4-4-4-12 hex matches; uppercase hex does not.
 */
internal val simpleOrderUuid = Regex("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")
