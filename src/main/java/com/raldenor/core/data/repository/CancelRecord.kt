/*
 * Holds one cancel request's market, order, intent, key, version and envelopes, and round-trips it
 * through a versioned pipe-separated string; decode throws OperationOutcomeUnknownException rather
 * than return a partial record.
 */
package com.raldenor.core.data.repository

import com.raldenor.core.data.idempotency.OperationOutcomeUnknownException
import com.raldenor.core.data.idempotency.exchangeAttemptId

/**
 * encode puts the format tag "1" first and writes a null cancelEnvelope as an empty last field,
 * giving eight fields when no value contains '|'.
 */
internal data class CancelRecord(val market: String, val order: String, val intent: String, val key: String, val version: Long, val orderEnvelope: String, val cancelEnvelope: String? = null) { fun encode() = listOf("1", market, order, intent, key, version.toString(), orderEnvelope, cancelEnvelope.orEmpty()).joinToString("|")
    // Parses the '|'-separated form written by encode(); anything malformed is reported as an unknown outcome.
    companion object { fun decode(raw: String): CancelRecord {
        if (raw.length > 500) throw OperationOutcomeUnknownException(); val parts = raw.split('|')
        // A stray '|' in any value changes the field count; market, order, intent and
        // orderEnvelope must each come back unchanged from exchangeAttemptId.
        if (parts.size != 8 || parts[0] != "1" || listOf(parts[1], parts[2], parts[3], parts[6]).any { exchangeAttemptId(it) != it } ||
            !exchangeKey(parts[4]) || !exchangeInteger(parts[5]) || (parts[7].isNotEmpty() && exchangeAttemptId(parts[7]) != parts[7])) throw OperationOutcomeUnknownException()
        // An empty last field becomes null again, undoing encode's orEmpty.
        return CancelRecord(parts[1], parts[2], parts[3], parts[4], parts[5].toLongOrNull() ?: throw OperationOutcomeUnknownException(), parts[6], parts[7].ifEmpty { null })
    }}
}
