/*
 * Turns an order-book JSON body into an ExchangeBookSnapshot. It checks the contract tag and
 * market id first and fails with an IllegalArgumentException whose message is a short code. The
 * graph reference goes to ExchangeGraphReference.parse with the caller's market, base and quote.
 * Bids and asks are read only when levels_state is the string "visible", and each level is reduced
 * to its validated positive price.
 */
package com.raldenor.core.network.api

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.math.BigInteger

object ExchangeBookWire {
    const val CONTRACT: String = "exchange-order-book.v1"

    // A level price is either a plain non-negative decimal `price` (up to 78 integer
    // and 78 fraction digits) or, when `price` is absent, a positive integer
    // `price_mantissa` with a numeric `price_scale` of 0..36, valuing
    // `price_mantissa * 10^-price_scale`. Anything else is rejected.
    private val plainDecimal: Regex = Regex("(?:0|[1-9][0-9]{0,77})(?:\\.[0-9]{1,78})?")
    private val positiveInteger: Regex = Regex("[1-9][0-9]{0,77}")
    /**
     * Allows one or two digits without a leading zero; the tighter 0..36 bound is checked after
     * conversion.
     */
    private val scaleText: Regex = Regex("(?:0|[1-9][0-9]?)")

    // Parses an exchange-order-book.v1 body bound to the given market; levels are only
    // read when `levels_state` is "visible".
    fun parse(
        body: String,
        marketId: String,
        base: String,
        quote: String
    ): ExchangeBookSnapshot {
        // Malformed JSON makes Gson's parser throw before any check here runs.
        val root = JsonParser.parseString(body)
        require(root.isJsonObject) { "book_not_object" }
        val obj = root.asJsonObject
        require(obj.string("contract") == CONTRACT) { "book_contract_unsupported" }
        val market = requireNotNull(obj.objectAt("market")) { "book_market_missing" }
        require(market.string("market_id") == marketId) { "book_market_mismatch" }
        val graphReference = ExchangeGraphReference.parse(
            obj.get("graph_reference"),
            marketId,
            base,
            quote
        )
        // A missing or non-string levels_state counts as hidden, which gives an empty price list
        // while the graph reference is still parsed.
        if (obj.string("levels_state") != "visible") {
            return ExchangeBookSnapshot(
                levelsVisible = false,
                prices = emptyList(),
                graphReference = graphReference
            )
        }
        // Bid prices come first, then ask prices, so which side a price came from is not kept.
        val levels = side(obj.get("bids")) + side(obj.get("asks"))
        return ExchangeBookSnapshot(
            levelsVisible = true,
            prices = levels,
            graphReference = graphReference
        )
    }

    private fun side(raw: JsonElement?): List<BigDecimal> {
        // An absent or JSON null side yields no prices instead of failing.
        if (raw == null || raw.isJsonNull) return emptyList()
        require(raw.isJsonArray) { "book_side_not_array" }
        return raw.asJsonArray.map {
            require(it.isJsonObject) { "book_level_not_object" }
            levelPrice(it.asJsonObject)
        }
    }

    private fun levelPrice(level: JsonObject): BigDecimal {
        val price = when (val text = level.string("price")) {
            null -> {
                val mantissaElement = level.get("price_mantissa")
                require(mantissaElement != null && mantissaElement.isJsonPrimitive) { "book_price_invalid" }
                val primitive = mantissaElement.asJsonPrimitive
                require(primitive.isString || primitive.isNumber) { "book_price_invalid" }
                // A JSON number is checked by its literal text, so 1e3 or 5.0 fail the integer
                // pattern.
                val mantissa = primitive.asString
                require(positiveInteger.matches(mantissa)) { "book_price_invalid" }
                val scaleElement = level.get("price_scale")
                require(scaleElement != null && scaleElement.isJsonPrimitive && scaleElement.asJsonPrimitive.isNumber) {
                    "book_price_invalid"
                }
                val scaleText = scaleElement.asString
                require(ExchangeBookWire.scaleText.matches(scaleText)) { "book_price_invalid" }
                val scale = scaleText.toInt()
                require(scale in 0..36) { "book_price_invalid" }
                // Example: mantissa 12345 with scale 2 gives 123.45, and scale 0 keeps the integer
                // unchanged.
                BigDecimal(BigInteger(mantissa), scale)
            }
            else -> {
                require(plainDecimal.matches(text)) { "book_price_invalid" }
                BigDecimal(text)
            }
        }
        // Only the plain path can reach zero here, because 0 or 0.000 match its pattern but fail
        // this check.
        require(price.signum() > 0) { "book_price_invalid" }
        return price
    }

    /**
     * Numbers, booleans and objects read as null, so a numeric price counts as absent and the
     * mantissa fields are required instead.
     */
    private fun JsonObject.string(key: String): String? =
        get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString

    private fun JsonObject.objectAt(key: String): JsonObject? =
        get(key)?.takeIf { it.isJsonObject }?.asJsonObject
}
