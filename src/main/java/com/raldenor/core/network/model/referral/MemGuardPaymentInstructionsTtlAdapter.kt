/*
 * Reads the payment-instructions validity window for Gson, giving 0 instead of an error for any
 * bad value.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Non-numeric, unparsable or non-positive values are read as zero. */
class MemGuardPaymentInstructionsTtlAdapter : TypeAdapter<Long?>() {
    /**
     * nextString keeps the raw number text, so 1500 gives 1500 while 1.5 or anything past Long
     * range gives 0.
     */
    override fun read(input: JsonReader): Long? =
        if (input.peek() == JsonToken.NUMBER) input.nextString().toLongOrNull()?.takeIf { it > 0L } ?: 0L
        else { input.skipValue(); 0L }
    override fun write(output: JsonWriter, value: Long?) { if (value == null) output.nullValue() else output.value(value) }
}
