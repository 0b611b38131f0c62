/*
 * Turns a JSON fragment into either a qualified price interval made of two exact fractions or an
 * Unavailable result with a reason code. parse checks the schema first, then the state and
 * reason_code. Next it checks that the reference matches the caller's market, base and quote, and
 * then it reads the bounds and the axis window. It returns Unavailable at the first failed check
 * instead of throwing. The private helpers return null for missing fields or wrong JSON types, and
 * parse maps that null to reference_invalid.
 */
package com.raldenor.core.network.api

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigInteger

sealed interface ExchangeGraphReference {
    data class Qualified(
        val lowerNumerator: BigInteger,
        val lowerDenominator: BigInteger,
        val upperNumerator: BigInteger,
        val upperDenominator: BigInteger,
        val axisWindowBps: Int,
        val asOf: String,
    ) : ExchangeGraphReference

    data class Unavailable(val reasonCode: String) : ExchangeGraphReference

    companion object {
        const val SCHEMA_V2 = "exchange-graph-reference.v2"
        /**
         * Accepts positive integers of 1 to 78 digits with no leading zero, so zero, signs and
         * empty text never match and a denominator can never be zero.
         */
        private val rationalPart = Regex("[1-9][0-9]{0,77}")

        fun parse(
            fragment: JsonElement?,
            marketId: String,
            base: String,
            quote: String,
        ): ExchangeGraphReference {
            if (fragment == null || fragment.isJsonNull || !fragment.isJsonObject) {
                return Unavailable("reference_absent")
            }
            val root = fragment.asJsonObject
            if (root.string("schema") != SCHEMA_V2) return Unavailable("reference_schema_unsupported")
            val reason = root.get("reason_code")
            // A qualified reference must carry reason_code as an explicit JSON null.
            val qualified = root.string("state") == "qualified" && (reason != null && reason.isJsonNull)
            if (!qualified) {
                // A reason_code that is missing, empty or not a JSON string falls back to
                // reference_unavailable.
                val reasonCode = root.string("reason_code").orEmpty().ifEmpty { "reference_unavailable" }
                return Unavailable(reasonCode)
            }
            val ref = root.objectAt("reference") ?: return Unavailable("reference_invalid")
            // A missing field reads as null and so fails the comparison, because the caller's
            // strings are non-null.
            if (ref.string("market_id") != marketId || ref.string("direction") != "quote_per_base" ||
                ref.objectAt("base")?.string("asset_code") != base ||
                ref.objectAt("quote")?.string("asset_code") != quote
            ) return Unavailable("reference_invalid")
            val interval = ref.objectAt("interval") ?: return Unavailable("reference_invalid")
            val lower = interval.objectAt("lower")?.rational() ?: return Unavailable("reference_invalid")
            val upper = interval.objectAt("upper")?.rational() ?: return Unavailable("reference_invalid")
            val axisPrimitive = ref.get("axis_window_bps") ?: return Unavailable("reference_invalid")
            if (!axisPrimitive.isJsonPrimitive || !axisPrimitive.asJsonPrimitive.isNumber) return Unavailable("reference_invalid")
            // For a parsed number, asString gives its text, so the pattern below rejects values
            // such as 12.5, -3 or 1e3.
            val axisText = axisPrimitive.asString
            if (!axisText.matches(Regex("[1-9][0-9]{0,3}"))) return Unavailable("reference_invalid")
            val axis = axisText.toInt()
            if (axis !in 1..9999) return Unavailable("reference_invalid")
            // Compare lower and upper bounds by cross-multiplication to stay exact.
            if ((lower.first * upper.second) > (upper.first * lower.second)) return Unavailable("reference_invalid")
            // Only a strict greater-than is rejected, so equal bounds pass: 1/2 and 2/4 cannot
            // both occur, but 1/2 and 1/2 give 2 == 2. A missing as_of becomes an empty string.
            return Qualified(lower.first, lower.second, upper.first, upper.second, axis, ref.string("as_of").orEmpty())
        }

        /**
         * Returns null when the field is missing or is a JSON number, boolean, object or array.
         */
        private fun JsonObject.string(name: String): String? =
            get(name)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString

        private fun JsonObject.objectAt(name: String): JsonObject? =
            get(name)?.takeIf { it.isJsonObject }?.asJsonObject

        /**
         * Both parts must be JSON strings, not numbers, and the fraction must be in lowest terms,
         * so 1/2 is accepted but 2/4 returns null because its gcd is 2.
         */
        private fun JsonObject.rational(): Pair<BigInteger, BigInteger>? {
            val n = string("numerator") ?: return null
            if (!rationalPart.matches(n)) return null
            val d = string("denominator") ?: return null
            if (!rationalPart.matches(d)) return null
            val numerator = BigInteger(n)
            val denominator = BigInteger(d)
            return if (numerator.gcd(denominator) == BigInteger.ONE) numerator to denominator else null
        }
    }
}
