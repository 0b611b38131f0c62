/*
 * Gson adapter that streams exchange-intent responses to and from JSON. Reading collects the seven
 * known fields into locals and skips unknown names. A seen set makes a repeated known field fail
 * the parse and records whether order_id and operation_envelope_id were present, even as null.
 * Writing mirrors this: those two fields are emitted, as null if needed, when flagged present or
 * non-null, while the other null fields are omitted. Type mismatches throw JsonParseException with
 * short codes.
 */
package com.raldenor.core.network.adapter

import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.raldenor.core.network.api.ExchangeIntentResponse

/**
 * Strict streaming adapter for the exchange-intent response.
 * Unknown fields are skipped; duplicate known fields and wrongly typed values are rejected.
 */
class ExchangeIntentResponseAdapter : TypeAdapter<ExchangeIntentResponse?>() {
    override fun write(out: JsonWriter, value: ExchangeIntentResponse?) {
        if (value == null) {
            out.nullValue()
            return
        }
        
        // Forces null serialization so that an explicit null for order_id or operation_envelope_id
        // is written rather than dropped. The caller's setting is restored in finally even if
        // writing throws.
        val oldSerializeNulls = out.serializeNulls
        out.serializeNulls = true
        try {
            out.beginObject()
            value.user_id?.let { out.writeText("user_id", it) }
            value.client_intent_id?.let { out.writeText("client_intent_id", it) }
            value.kind?.let { out.writeText("kind", it) }
            value.state?.let { out.writeText("state", it) }
            
            // A response read as "order_id": null has hasOrderIdField set and is written back as
            // null, which keeps "absent" distinct from "explicit null".
            if (value.hasOrderIdField || value.order_id != null) {
                out.writeText("order_id", value.order_id)
            }
            if (value.hasOperationEnvelopeIdField || value.operation_envelope_id != null) {
                out.writeText("operation_envelope_id", value.operation_envelope_id)
            }
            value.retry_after_sec?.let { out.name("retry_after_sec").value(it.toLong()) }
            out.endObject()
        } finally {
            out.serializeNulls = oldSerializeNulls
        }
    }

    override fun read(input: JsonReader): ExchangeIntentResponse {
        // A top-level null or array is rejected up front instead of being returned as null.
        if (input.peek() != JsonToken.BEGIN_OBJECT) {
            throw JsonParseException("exchange_intent_object_required")
        }
        
        val seen = mutableSetOf<String>()
        var userId: String? = null
        var clientIntentId: String? = null
        var kind: String? = null
        var state: String? = null
        var orderId: String? = null
        var operationEnvelopeId: String? = null
        var retryAfterSec: Int? = null

        input.beginObject()
        while (input.hasNext()) {
            val name = input.nextName()
            if (name !in FIELDS) {
                input.skipValue()
                continue
            }
            // Set.add returns false on a repeat, so a second user_id fails the whole parse even if
            // it has the same value.
            if (!seen.add(name)) {
                throw JsonParseException("exchange_intent_duplicate_field")
            }
            
            when (name) {
                "user_id" -> userId = input.readString()
                "client_intent_id" -> clientIntentId = input.readString()
                "kind" -> kind = input.readString()
                "state" -> state = input.readString()
                "order_id" -> orderId = input.readString()
                "operation_envelope_id" -> operationEnvelopeId = input.readString()
                "retry_after_sec" -> {
                    retryAfterSec = when (input.peek()) {
                        JsonToken.NULL -> {
                            input.nextNull()
                            null
                        }
                        JsonToken.NUMBER -> {
                            // Reads the number as raw text so it can be checked: 5 passes, while
                            // 5.0, -1 or a value beyond Int range throws. A quoted "5" is a STRING
                            // token and is rejected by the else branch.
                            val raw = input.nextString()
                            raw.toIntOrNull()?.takeIf { it >= 0 }
                                ?: throw JsonParseException("exchange_intent_retry_type")
                        }
                        else -> throw JsonParseException("exchange_intent_retry_type")
                    }
                }
            }
        }
        input.endObject()
        
        return ExchangeIntentResponse(
            user_id = userId,
            client_intent_id = clientIntentId,
            kind = kind,
            state = state,
            order_id = orderId,
            operation_envelope_id = operationEnvelopeId,
            retry_after_sec = retryAfterSec,
            hasOrderIdField = seen.contains("order_id"),
            hasOperationEnvelopeIdField = seen.contains("operation_envelope_id")
        )
    }

    /**
     * Accepts only a JSON string or null; a number or boolean in a text field throws instead of
     * being coerced.
     */
    private fun JsonReader.readString(): String? = when (peek()) {
        JsonToken.NULL -> {
            nextNull()
            null
        }
        JsonToken.STRING -> nextString()
        else -> throw JsonParseException("exchange_intent_string_required")
    }

    /**
     * Nulls written here survive only because write turns serializeNulls on.
     */
    private fun JsonWriter.writeText(name: String, field: String?) {
        name(name)
        if (field == null) nullValue() else value(field)
    }

    private companion object {
        /**
         * Names the reader decodes; any other name is skipped without being added to seen.
         */
        private val FIELDS = setOf(
            "user_id",
            "client_intent_id",
            "kind",
            "state",
            "order_id",
            "operation_envelope_id",
            "retry_after_sec"
        )
    }
}
