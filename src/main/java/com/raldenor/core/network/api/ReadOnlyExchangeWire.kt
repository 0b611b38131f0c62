/*
 * Turns successful Retrofit responses into validated exchange market and pool price values. Both
 * public parsers go through read, which rejects failed HTTP statuses and oversized bodies, then
 * check each field with text and the shared patterns. Bad shapes throw from require or error
 * rather than yielding partial data.
 */
package com.raldenor.core.network.api

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.io.IOException
import java.time.Instant
import okhttp3.ResponseBody
import retrofit2.Response

internal object ReadOnlyExchangeWire {
    /**
     * Rejects the whole catalog if it holds more than 100 rows, any row fails a check, or two rows
     * share a market id; the distinct check runs after mapping, so it compares validated ids.
     */
    fun markets(response: Response<ResponseBody>): List<ReadOnlyExchangeMarket> {
        val root = read(response)
        require(text(root, "schema") == "exchange_market_catalog_v1")
        val rows = root.getAsJsonArray("markets") ?: error("missing_markets")
        require(rows.size() <= 100)
        return rows.map { element ->
            val item = element.asJsonObject
            val marketId = text(item, "market_id")
            require(uuid.matches(marketId))
            val baseAsset = text(item.getAsJsonObject("base_asset"), "code")
            require(code.matches(baseAsset))
            val quoteAsset = text(item.getAsJsonObject("quote_asset"), "code")
            require(code.matches(quoteAsset))
            val symbol = text(item, "symbol")
            require(symbol.length in 1..80 && symbol.none { it.isISOControl() })
            val tick = priceTick(item)
            ReadOnlyExchangeMarket(marketId, symbol, baseAsset, quoteAsset, tick.first, tick.second)
        }.also { require(it.map { item -> item.id }.distinct().size == it.size) }
    }

    /**
     * Returns a null pair instead of throwing when the optional constraints block is absent, has
     * another schema, or either field fails its check, so such markets still load.
     */
    private fun priceTick(item: com.google.gson.JsonObject): Pair<String?, Int?> {
        val constraints = (item.get("input_constraints") as? JsonObject)
            ?: return null to null
        if ((constraints.get("schema") as? JsonPrimitive)?.takeIf(JsonPrimitive::isString)?.asString != "exchange-order-input-constraints.v1") {
            return null to null
        }
        val mantissa = (constraints.get("price_tick_mantissa") as? JsonPrimitive)
            ?.takeIf(JsonPrimitive::isString)?.asString
            ?.takeIf { positiveInteger.matches(it) }
            ?: return null to null
        // Scale must be a JSON number whose text is 0 to 99 without leading zeros, then fall in
        // 0..36: 12 passes, while 40 gives a null pair.
        val scale = (constraints.get("price_tick_scale") as? JsonPrimitive)
            ?.takeIf(JsonPrimitive::isNumber)?.asString
            ?.takeIf { Regex("(?:0|[1-9][0-9]?)").matches(it) }
            ?.toIntOrNull()
            ?.takeIf { it in 0..36 }
            ?: return null to null
        return mantissa to scale
    }

    /**
     * Throws on contract, market id or timestamp problems, but returns null when pool_state is not
     * available or the pool or spot_price object is absent.
     */
    fun price(response: Response<ResponseBody>, marketId: String): ReadOnlyPoolPrice? {
        val root = read(response)
        require(text(root, "contract") == "exchange-order-book.v1")
        val market = root.getAsJsonObject("market")
        require(text(market, "market_id") == marketId)
        val observedAt = text(root, "as_of")
        // Parsed only to check the ISO-8601 form; the original string is kept.
        Instant.parse(observedAt)
        if (text(root, "pool_state") != "available") return null
        val pool = root.getAsJsonObject("pool") ?: return null
        val reservesUpdatedAt = text(pool, "reserve_updated_at")
        Instant.parse(reservesUpdatedAt)
        val spot = pool.getAsJsonObject("spot_price") ?: return null
        val price = text(spot, "price")
        // Requires a nonzero digit, so 0 and 0.000 are rejected while 0.5 passes.
        require(decimal.matches(price) && price.any { it in '1'..'9' })
        return ReadOnlyPoolPrice(marketId, price, observedAt, reservesUpdatedAt)
    }

    private fun read(response: Response<ResponseBody>): JsonObject {
        if (!response.isSuccessful) {
            response.errorBody()?.close()
            response.body()?.close()
            throw IOException("read_only_exchange_http_${response.code()}")
        }
        val body = response.body() ?: throw IOException("read_only_exchange_missing_body")
        // Buffer one byte past the limit so oversized bodies are rejected.
        val bytes = body.use { closeable ->
            val source = closeable.source()
            source.request(MAX_RESPONSE_BYTES + 1)
            // A body of exactly 1,048,576 bytes passes; one more byte throws before copying, and
            // use still closes the body.
            require(source.buffer.size <= MAX_RESPONSE_BYTES)
            source.buffer.readByteArray()
        }
        require(bytes.size <= MAX_RESPONSE_BYTES)
        return JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject
    }

    /**
     * A missing key throws IllegalStateException; a non-string value, including a number or JSON
     * null, throws IllegalArgumentException.
     */
    private fun text(value: JsonObject, key: String): String {
        val primitive = value.get(key) ?: error("missing_$key")
        require(primitive is JsonPrimitive && primitive.isString)
        return primitive.asString
    }

    private const val MAX_RESPONSE_BYTES = 1_048_576L
    private val uuid = Regex("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")
    private val code = Regex("[A-Za-z0-9._-]{1,32}")
    /**
     * Allows up to 78 integer digits and 36 fraction digits, with no leading zeros.
     */
    private val decimal = Regex("(?:0|[1-9][0-9]{0,77})(?:\\.[0-9]{1,36})?")
    private val positiveInteger = Regex("[1-9][0-9]{0,77}")
}
