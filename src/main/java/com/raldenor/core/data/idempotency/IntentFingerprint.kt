/*
 * Builds a pipe-joined text key from mixed values, and normalizes numbers so that equal amounts at
 * different scales give the same text.
 */
package com.raldenor.core.data.idempotency

import java.math.BigDecimal

object IntentFingerprint {
    /**
     * A null part adds an empty segment, so part positions are kept; a Double 2.50 becomes "2.5".
     */
    fun of(vararg parts: Any?): String =
        parts.joinToString(separator = "|") { part ->
            when (part) {
                null -> ""
                is Double -> amount(BigDecimal(part.toString()).toPlainString())
                is BigDecimal -> part.stripTrailingZeros().toPlainString()
                else -> part.toString().trim()
            }
        }

    /**
     * For example, " 1.500 " gives "1.5"; text that is not numeric comes back trimmed.
     */
    fun amount(raw: String): String =
        raw.trim().toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString() ?: raw.trim()
}
