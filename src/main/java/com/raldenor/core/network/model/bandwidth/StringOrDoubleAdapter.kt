package com.raldenor.core.network.model.bandwidth

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

/**
 * Reads a double from either a JSON number or a numeric string; null, unparseable
 * strings and any other token read as 0.0.
 */
internal class StringOrDoubleAdapter : TypeAdapter<Double?>() {
    @Throws(IOException::class)
    override fun write(out: JsonWriter, value: Double?) {
        if (value == null) out.nullValue() else out.value(value)
    }
    @Throws(IOException::class)
    override fun read(input: JsonReader): Double? {
        // Never returns null, even for JSON null, despite the nullable return type.
        return when (input.peek()) {
            JsonToken.STRING -> input.nextString().toDoubleOrNull() ?: 0.0
            JsonToken.NUMBER -> input.nextDouble()
            // The null token must be consumed, or the reader would stay on it.
            JsonToken.NULL -> { input.nextNull(); 0.0 }
            else -> { input.skipValue(); 0.0 }
        }
    }
}
