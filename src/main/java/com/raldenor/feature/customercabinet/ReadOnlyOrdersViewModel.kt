package com.raldenor.feature.customercabinet

import com.raldenor.core.network.api.ReadOnlyExchangeMarket
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

val PLANE_PRICE_TOP: BigDecimal = BigDecimal("1.1")
val PLANE_PRICE_SPAN: BigDecimal = BigDecimal("0.2")
val PLANE_QUANTITY_MIN: BigDecimal = BigDecimal("0.1")

fun readOnlyPriceForDisplay(price: String, market: ReadOnlyExchangeMarket?): String? {
    market ?: return null
    // Only plain positive decimals: no sign, exponent or leading zeros, at most 78 integer and 36
    // fraction digits.
    if (!price.matches(Regex("(?:0|[1-9][0-9]{0,77})(?:\\.[0-9]{1,36})?"))) return null
    val raw = price.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return null
    val tick = readOnlyPriceTick(market)
        ?: return readOnlyPriceApproximate(raw)
    // Round down to a whole number of ticks; fall back to an approximation when that reaches zero.
    val rounded = raw.divide(tick, 0, RoundingMode.DOWN).multiply(tick)
    // With tick 0.01, 12.347 becomes 12.34; with tick 100 it rounds to 0, so "≈ 12.347" is shown.
    return if (rounded.signum() > 0) rounded.stripTrailingZeros().toPlainString()
    else readOnlyPriceApproximate(raw)
}

private fun readOnlyPriceApproximate(raw: java.math.BigDecimal): String =
    "\u2248 ${raw.round(MathContext(8, RoundingMode.DOWN)).stripTrailingZeros().toPlainString()}"

fun readOnlyPriceTick(market: ReadOnlyExchangeMarket?): java.math.BigDecimal? {
    val current = market ?: return null
    val mantissa = current.priceTickMantissa
        ?.takeIf { it.matches(Regex("[1-9][0-9]{0,77}")) }
        ?.toBigDecimalOrNull()
        ?: return null
    // Out-of-range or missing scale means no tick. Mantissa 5 with scale 2 gives tick 0.05.
    val scale = current.priceTickScale?.takeIf { it in 0..36 } ?: return null
    return mantissa.movePointLeft(scale)
}

// Maps a practice draft onto the unit plane: x from amount, y from price relative to the reference.
fun practicePlaneDraftPoint(context: ReadOnlyPlaneContext, draft: ReadOnlyOrderDraft): Pair<Float, Float>? {
    if (context.live || draft.type != context.type || draft.buy != context.buy) return null
    val reference = context.referencePrice.practicePlaneDraftPositive() ?: return null
    // Must exceed the minimum, or the x divisor below is zero or negative.
    val quantityMax = context.quantityMax.practicePlaneDraftPositive()?.takeIf {
        it > PLANE_QUANTITY_MIN
    } ?: return null
    val amount = draft.amount.practicePlaneDraftPositive() ?: return null
    val level = when (draft.type) {
        ReadOnlyOrderType.LIMIT,
        ReadOnlyOrderType.STOP_LIMIT,
        -> draft.price.practicePlaneDraftPositive()
        ReadOnlyOrderType.STOP_MARKET -> draft.trigger.practicePlaneDraftPositive()
        ReadOnlyOrderType.MARKET -> null
    } ?: return null
    // Amount 0.55 with quantityMax 1.0 gives (0.55 - 0.1) / 0.9 = 0.5. Level 1.1 × reference gives
    // y 0, and 0.9 × reference gives y 1.
    val x = amount
        .subtract(PLANE_QUANTITY_MIN)
        .divide(quantityMax.subtract(PLANE_QUANTITY_MIN), MathContext.DECIMAL64)
    val y = PLANE_PRICE_TOP
        .subtract(level.divide(reference, MathContext.DECIMAL64))
        .divide(PLANE_PRICE_SPAN, MathContext.DECIMAL64)
    // Points outside the unit square are dropped, not clamped.
    if (x < BigDecimal.ZERO || x > BigDecimal.ONE || y < BigDecimal.ZERO || y > BigDecimal.ONE) return null
    return x.toFloat() to y.toFloat()
}

/**
 * Strings over 96 characters are rejected before parsing.
 */
private fun String?.practicePlaneDraftPositive(): BigDecimal? =
    this?.takeIf { it.length <= 96 }?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 }
