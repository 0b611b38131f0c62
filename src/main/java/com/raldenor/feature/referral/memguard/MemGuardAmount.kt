/*
 * MemGuardAmount converts between typed decimal amounts, a raw integer string counting units of
 * one billionth, and locale-formatted display text, using only strings and BigInteger. normalize
 * turns input into a canonical ASCII decimal, raw scales that to nine fraction digits, and plex
 * reverses the scaling for display. integer and percent add locale grouping and digits. Each
 * function checks its input against a regex first and returns null when the input does not match.
 */
package com.raldenor.feature.referral.memguard

import java.math.BigInteger
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

// Exact decimal parsing and formatting on strings and BigInteger, without floating point.
internal object MemGuardAmount {
    /**
     * Accepts "0" or digits with no leading zero and no sign, so "007" and "-1" are rejected.
     */
    fun isUInt(value: String?): Boolean =
        value != null && uint.matches(value)

    /**
     * Unlike normalize's pattern, this allows any number of fraction digits.
     */
    fun isRate(value: String?): Boolean = value != null && rate.matches(value)

    fun percent(value: String?, locale: Locale): String? {
        if (!isRate(value)) return null
        val parts = requireNotNull(value).split('.', limit = 2)
        val symbols = DecimalFormatSymbols.getInstance(locale)
        val whole = integer(parts[0], locale) ?: return null
        // Fraction digits are shifted onto the locale's zero digit one by one and never grouped;
        // for example "12.5" becomes "12", the locale separator, then "5".
        val fraction = parts.getOrNull(1)?.let { digits ->
            "${symbols.decimalSeparator}${digits.map { symbols.zeroDigit + (it - '0') }.joinToString("")}"
        }.orEmpty()
        return whole + fraction
    }

    fun normalize(value: String, locale: Locale): String? {
        val symbols = DecimalFormatSymbols.getInstance(locale)
        val ascii = buildString {
            for (char in value.trim()) append(
                when (char) {
                    in '\u0660'..'\u0669' -> '0' + (char - '\u0660')
                    in '\u06F0'..'\u06F9' -> '0' + (char - '\u06F0')
                    symbols.decimalSeparator -> '.'
                    '\u066B' -> if (locale.language in setOf("ar", "fa")) '.' else char
                    else -> char
                }
            )
        }
        if (!decimal.matches(ascii)) return null
        val parts = ascii.split('.', limit = 2)
        // Leading zeros are dropped from the whole part, so "007.50" becomes "7.50"; the fraction
        // keeps its trailing zeros.
        val whole = parts[0].trimStart('0').ifEmpty { "0" }
        val fraction = parts.getOrNull(1)?.let { ".$it" }.orEmpty()
        val normalized = whole + fraction
        // A value with no nonzero digit, such as "0.000", gives null, so zero is never a valid
        // amount.
        return normalized.takeIf { normalized.any { it in '1'..'9' } }
    }

    fun raw(value: String, locale: Locale): String? {
        val normalized = normalize(value, locale) ?: return null
        val parts = normalized.split('.', limit = 2)
        // For example "1.5" becomes "1" plus "500000000", which is "1500000000". The regex caps
        // the fraction at nine digits, so the scaling is exact.
        return (parts[0] + (parts.getOrElse(1) { "" }).padEnd(9, '0'))
            .trimStart('0').ifEmpty { "0" }
    }

    fun integer(raw: String?, locale: Locale): String? =
        raw?.takeIf(::isUInt)?.let { NumberFormat.getIntegerInstance(locale).format(BigInteger(it)) }

    fun plex(raw: String?, locale: Locale): String? {
        if (!isUInt(raw)) return null
        // Padding to ten digits keeps at least one whole digit; for example "5" becomes
        // "0000000005", with whole part "0" and fraction "000000005".
        val padded = requireNotNull(raw).padStart(10, '0')
        val symbols = DecimalFormatSymbols.getInstance(locale)
        val whole = padded.dropLast(9).trimStart('0').ifEmpty { "0" }.let { integer(it, locale) } ?: return null
        // Trailing zeros are trimmed, so "1500000000" shows as "1" plus separator plus "5", and an
        // empty fraction drops the separator.
        val fraction = padded.takeLast(9).trimEnd('0')
            .map { symbols.zeroDigit + (it - '0') }
            .joinToString("")
            .takeIf(String::isNotEmpty)
            ?.let { "${symbols.decimalSeparator}$it" }
            .orEmpty()
        return whole + fraction
    }

    private val uint = Regex("0|[1-9][0-9]*")
    private val decimal = Regex("[0-9]+(\\.[0-9]{1,9})?")
    private val rate = Regex("(0|[1-9][0-9]*)(\\.[0-9]+)?")
}
