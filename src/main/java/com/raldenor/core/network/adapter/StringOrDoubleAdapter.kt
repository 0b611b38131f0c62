package com.raldenor.core.network.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Custom Gson TypeAdapter that accepts both JSON number and JSON string
 * for Double fields, falling back to 0.0 for null or unparsable values.
 */
class StringOrDoubleAdapter : TypeAdapter<Double>() {
    override fun write(out: JsonWriter, value: Double?) {
        if (value == null) out.nullValue() else out.value(value)
    }

    override fun read(input: JsonReader): Double {
        return when (input.peek()) {
            // Text that does not parse, such as "abc", becomes 0.0 instead of failing.
            JsonToken.STRING -> input.nextString().toDoubleOrNull() ?: 0.0
            JsonToken.NUMBER -> input.nextDouble()
            else -> { input.nextNull(); 0.0 }
        }
    }
}
