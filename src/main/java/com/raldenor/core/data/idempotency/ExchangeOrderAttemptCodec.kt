/*
 * Converts exchange attempt records and the terminal intent index to and from Gson JSON,
 * validating each before writing and after reading. Decoding checks size, validates fully and
 * requires an exact round trip. Every decode failure is reported as
 * ExchangeAttemptCorruptException, so callers see one error for any unusable stored text.
 */
package com.raldenor.core.data.idempotency

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.time.Instant

/** Canonical Gson JSON rejects unknown fields, invalid phases, and phase/witness mismatch. */
object ExchangeOrderAttemptCodec {
    private const val MAX_INDEX_CHARS = 4 * 1024
    private const val MAX_RECORD_CHARS = 32 * 1024
    /**
     * Nulls are written out, so a stored record must spell out every null field or the round-trip
     * check fails.
     */
    private val gson = GsonBuilder().serializeNulls().create()

    /**
     * Validation errors propagate unchanged here; only decode wraps them.
     */
    fun encode(record: ExchangeOrderAttemptRecord): String {
        validate(record); return gson.toJson(record)
            .also { require(it.length <= MAX_RECORD_CHARS) { "exchange_attempt_too_large" } }
    }
    fun decode(raw: String): ExchangeOrderAttemptRecord = try {
        require(raw.length <= MAX_RECORD_CHARS)
        val decoded = requireNotNull(gson.fromJson(raw, ExchangeOrderAttemptRecord::class.java))
        // Re-encoding must reproduce the input exactly, so non-canonical JSON is rejected.
        validate(decoded); require(gson.toJson(decoded) == raw); decoded
    } catch (e: Exception) {
        // The original cause is discarded, so size, syntax, validation and round-trip failures
        // look the same.
        throw ExchangeAttemptCorruptException()
    }

    fun encodeIndex(index: ExchangeTerminalIndex): String =
        validateIndex(index).let { gson.toJson(index) }
    fun decodeIndex(raw: String): ExchangeTerminalIndex = try {
        require(raw.length <= MAX_INDEX_CHARS)
        val decoded = requireNotNull(gson.fromJson(raw, ExchangeTerminalIndex::class.java))
        validateIndex(decoded)
        require(gson.toJson(decoded) == raw)
        decoded
    } catch (e: Exception) {
        throw ExchangeAttemptCorruptException()
    }

    private fun validateIndex(index: ExchangeTerminalIndex) {
        // Intents must be lowercase canonical UUIDs with no duplicates.
        require(index.version == 1 && index.intents != null)
        require(index.intents.size <= EXCHANGE_TERMINAL_LIMIT)
        require(index.intents.all(::canonicalId) && index.intents.toSet().size == index.intents.size)
    }

    private fun validate(record: ExchangeOrderAttemptRecord) {
        require(record.version == 1 && record.phase != null && record.tuple != null) { "exchange_attempt_version" }
        val tuple = record.tuple
        listOf(tuple.actorId, tuple.marketId, tuple.clientIntentId, tuple.previewId, tuple.previewOperationEnvelopeId).forEach {
            require(canonicalId(it)) { "exchange_attempt_identity" }
        }
        // The digest and key character sets differ: only the key allows dots.
        require(Regex("[A-Za-z0-9:_-]{1,256}").matches(tuple.previewDigest)) { "exchange_attempt_digest" }
        require(Regex("[A-Za-z0-9._:-]{1,256}").matches(tuple.placementKey)) { "exchange_attempt_key" }
        // Version numbers may be zero but not negative; referenceVersion may be absent.
        require(tuple.marketPolicyVersion >= 0 && (tuple.referenceVersion == null || tuple.referenceVersion >= 0))
        require(tuple.side in setOf("buy", "sell") && tuple.orderType in setOf("limit", "market", "stop_limit", "stop_market"))
        require(tuple.timeInForce in setOf("gtc", "gtd", "ioc", "fok"))
        require(positivePlain(tuple.quantity) && positiveInteger(tuple.quantityBase))
        // A price field is present exactly when the order type needs it. For example, stop_market
        // requires stopPrice and forbids limitPrice, while stop_limit requires both.
        require((tuple.limitPrice != null) == (tuple.orderType == "limit" || tuple.orderType == "stop_limit"))
        require((tuple.stopPrice != null) == tuple.orderType.startsWith("stop_"))
        tuple.limitPrice?.let { require(positivePlain(it)) }
        tuple.stopPrice?.let { require(positivePlain(it)) }
        // Instant.parse throws on malformed timestamps, which counts as failed validation.
        Instant.parse(tuple.previewExpiresAt)
        tuple.orderExpiresAt?.let { Instant.parse(it) }
        // Only gtd orders carry an expiry, and a gtd order must carry one.
        require((tuple.timeInForce == "gtd") == (tuple.orderExpiresAt != null))
        // Basis points, so 10_000 is the full price.
        tuple.marketSlippageBps?.let { require(it in 0..10_000) }
        when (record.phase) {
            // No backend proof exists before confirmation, so a witness here is invalid.
            ExchangeAttemptPhase.SEALED, ExchangeAttemptPhase.POSSIBLE_SEND -> require(record.witness == null)
            ExchangeAttemptPhase.ORDER_CONFIRMED -> {
                val witness = record.witness
                require(witness != null && witness.source in setOf("placement", "intent"))
                require(witness.state in EXCHANGE_KNOWN_ORDER_STATES)
                require(canonicalId(witness.orderId) && canonicalId(witness.orderOperationEnvelopeId))
                require(nonnegativeInteger(witness.orderRowVersion))
            }
            // Absence can only be proven by an intent lookup reporting not_found with no order
            // fields filled.
            ExchangeAttemptPhase.ABSENCE_CONFIRMED -> require(
                record.witness?.source == "intent" && record.witness.state == "not_found" &&
                    record.witness.orderId == null && record.witness.orderOperationEnvelopeId == null &&
                    record.witness.orderRowVersion == null,
            )
        }
    }
}
