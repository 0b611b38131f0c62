/*
 * Reads and writes string fields that select it through @JsonAdapter: it writes null or the text,
 * and reads only JSON string tokens.
 */
package com.raldenor.core.network.model.referral

import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class MemGuardWireStringAdapter : TypeAdapter<String?>() {
    override fun write(output: JsonWriter, value: String?) {
        if (value == null) output.nullValue() else output.value(value)
    }

    override fun read(input: JsonReader): String {
        // Numbers and booleans fail here rather than being turned into text, as Gson's default
        // string handling would do.
        if (input.peek() != JsonToken.STRING) throw JsonParseException("Expected wire string")
        return input.nextString()
    }
}
