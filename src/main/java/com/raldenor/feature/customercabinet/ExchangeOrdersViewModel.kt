package com.raldenor.feature.customercabinet

import java.math.BigDecimal

const val EXCHANGE_ORDER_PLACED = "exchange_order_placed"
const val EXCHANGE_ORDER_PENDING = "exchange_order_pending"
const val EXCHANGE_ORDER_NOT_PLACED = "exchange_order_not_placed"
const val EXCHANGE_CANCEL_REQUESTED = "exchange_cancel_requested"

val ExchangeTimeInForceOptions = listOf("gtc", "ioc", "fok")

// Accepts only plain positive decimals. Spaces (including non-breaking ones) are dropped and a
// comma is read as the decimal point; anything else malformed or non-positive yields null.
fun normalizeExchangeDecimal(raw: String): String? {
    val normalized = raw.trim().replace(" ", "").replace("\u00A0", "").replace(',', '.')
    // Rejects signs, exponents and bare dots such as "1e3", "-1", ".5" or "5." before BigDecimal
    // parsing.
    if (!Regex("""^\d+(\.\d+)?$""").matches(normalized)) return null
    val value = normalized.toBigDecimalOrNull() ?: return null
    // "0012,500" becomes "12.5"; "0.00" yields null.
    return if (value.signum() > 0) value.stripTrailingZeros().toPlainString() else null
}
