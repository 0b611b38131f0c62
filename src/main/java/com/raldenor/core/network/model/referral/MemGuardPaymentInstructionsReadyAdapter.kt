/*
 * Gson adapter for the readiness flag; reading accepts any JSON shape without throwing, and
 * writing emits JSON null for null.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Any non-boolean readiness value is skipped and read as false. */
class MemGuardPaymentInstructionsReadyAdapter : TypeAdapter<Boolean?>() {
    override fun read(input: JsonReader): Boolean? {
        // skipValue consumes even a nested object or array, keeping the reader aligned for the
        // next field.
        return if (input.peek() == JsonToken.BOOLEAN) input.nextBoolean() else { input.skipValue(); false }
    }
    override fun write(output: JsonWriter, value: Boolean?) { if (value == null) output.nullValue() else output.value(value) }
}
