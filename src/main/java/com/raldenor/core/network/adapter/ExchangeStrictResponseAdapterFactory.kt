/*
 * Reads Gson responses strictly: each value is checked against its declared Java type while
 * streaming, and the checked value becomes a JSON tree that the next adapter in the chain turns
 * into the object. Strings, booleans, ints, longs, lists, string-keyed maps and classes under the
 * exchange API package are accepted; any other shape fails with a fixed JsonParseException
 * message. Unknown object keys are skipped, but duplicate keys and null list or map entries are
 * rejected. Writing is passed straight to the delegate. For an ExchangeOrderResponse, a copy
 * records whether the raw object had a cancel_intent key.
 */
package com.raldenor.core.network.adapter

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.raldenor.core.network.api.ExchangeOrderResponse
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/**
 * create never returns null, so every type this Gson asks for goes through the strict reader.
 */
class ExchangeStrictResponseAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
        // getDelegateAdapter skips this factory, so calling the delegate does not come back into
        // this adapter.
        val delegate = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T?) {
                delegate.write(out, value)
            }

            override fun read(reader: JsonReader): T {
                // The reader's leniency is saved here and restored in finally, so the caller's
                // setting returns even when parsing throws.
                val previousLenient = reader.isLenient
                return try {
                    reader.isLenient = false
                    // The whole value is read into a tree first, so the delegate only sees input
                    // that has passed the checks.
                    val shaped = readKnown(reader, type.type)
                    val parsed = delegate.fromJsonTree(shaped)
                    // Record whether the response carried a cancel_intent key at all
                    if (parsed is ExchangeOrderResponse && shaped.isJsonObject) {
                        @Suppress("UNCHECKED_CAST")
                        parsed.copy(hasCancelIntentField = shaped.asJsonObject.has("cancel_intent")) as T
                    } else {
                        parsed
                    }
                } finally {
                    reader.isLenient = previousLenient
                }
            }
        }
    }

    // Reads the next value strictly against the declared type, rejecting any other shape
    private fun readKnown(reader: JsonReader, declaredType: Type): JsonElement {
        // Null is accepted for a field or the top-level value, but list items and map values
        // reject it later.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return JsonNull.INSTANCE
        }

        // A wildcard such as ? extends Foo is checked against its single upper bound.
        val type = if (declaredType is WildcardType) declaredType.upperBounds.single() else declaredType

        if (type is ParameterizedType) {
            val rawType = type.rawType as? Class<*> ?: invalid()
            if (List::class.java.isAssignableFrom(rawType)) {
                reader.expect(JsonToken.BEGIN_ARRAY)
                val array = JsonArray()
                reader.beginArray()
                while (reader.hasNext()) {
                    if (reader.peek() == JsonToken.NULL) invalid()
                    array.add(readKnown(reader, type.actualTypeArguments.single()))
                }
                reader.endArray()
                return array
            }
            if (Map::class.java.isAssignableFrom(rawType)) {
                // Only String-keyed maps are accepted, since JSON object keys are always strings.
                if (type.actualTypeArguments[0] != String::class.java) invalid()
                reader.expect(JsonToken.BEGIN_OBJECT)
                val map = JsonObject()
                val names = mutableSetOf<String>()
                reader.beginObject()
                while (reader.hasNext()) {
                    val key = reader.nextName()
                    if (!names.add(key)) duplicate()
                    if (reader.peek() == JsonToken.NULL) invalid()
                    map.add(key, readKnown(reader, type.actualTypeArguments[1]))
                }
                reader.endObject()
                return map
            }
            // Parameterized types other than List and Map are rejected.
            invalid()
        }

        val rawType = type as? Class<*> ?: invalid()
        return when {
            rawType == String::class.java -> {
                reader.expect(JsonToken.STRING)
                JsonPrimitive(reader.nextString())
            }
            // Both the boxed and the primitive class are matched, because the declared type may be
            // either.
            rawType == Boolean::class.javaObjectType || rawType == Boolean::class.java -> {
                reader.expect(JsonToken.BOOLEAN)
                JsonPrimitive(reader.nextBoolean())
            }
            rawType == Int::class.javaObjectType || rawType == Int::class.java -> {
                reader.expect(JsonToken.NUMBER)
                val raw = reader.nextString()
                // The regex rejects forms such as 1.0, 1e3, +1 and 007. A value such as 2147483648
                // passes the regex, but toIntOrNull returns null, so the value is rejected.
                if (!INTEGER.matches(raw)) invalid()
                JsonPrimitive(raw.toIntOrNull() ?: invalid())
            }
            rawType == Long::class.javaObjectType || rawType == Long::class.java -> {
                reader.expect(JsonToken.NUMBER)
                val raw = reader.nextString()
                if (!INTEGER.matches(raw)) invalid()
                JsonPrimitive(raw.toLongOrNull() ?: invalid())
            }
            else -> readObject(reader, rawType)
        }
    }

    private fun readObject(reader: JsonReader, type: Class<*>): JsonObject {
        // Only classes whose full name starts with this prefix are read; any other class is
        // rejected.
        if (!type.name.startsWith("com.raldenor.core.network.api.Exchange")) invalid()
        reader.expect(JsonToken.BEGIN_OBJECT)
        val fields = fieldsFor(type)
        val names = mutableSetOf<String>()
        val result = JsonObject()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            val field = fields[name]
            if (field == null) {
                reader.skipValue()
                continue
            }
            // Duplicates are tracked by field, not by key. For a field with alternate b, the input
            // {"a":1,"b":2} throws duplicate.
            if (!names.add(field.name)) duplicate()
            // The key is stored as received, so the delegate sees an alternate name rather than
            // the primary one.
            result.add(name, readKnown(reader, field.genericType))
        }
        reader.endObject()
        return result
    }

    /**
     * Maps each JSON name to its field, using declared fields of this class only, not of its
     * superclasses.
     */
    private fun fieldsFor(type: Class<*>): Map<String, Field> = buildMap {
        for (field in type.declaredFields) {
            if (!field.isSynthetic &&
                !Modifier.isStatic(field.modifiers) &&
                !Modifier.isTransient(field.modifiers)
            ) {
                val named = field.getAnnotation(SerializedName::class.java)
                if (named == null) {
                    put(field.name, field)
                    continue
                }
                // With SerializedName present, the field's own name is not a key, only value and
                // its alternates.
                put(named.value, field)
                for (alternate in named.alternate) {
                    put(alternate, field)
                }
            }
        }
    }

    private fun JsonReader.expect(expected: JsonToken) {
        if (peek() != expected) invalid()
    }

    private fun invalid(): Nothing = throw JsonParseException("exchange_response_shape")
    private fun duplicate(): Nothing = throw JsonParseException("exchange_response_duplicate")

    private companion object {
        // Allows an optional minus sign and no leading zeros, so 0 and -12 match but 012 does not.
        val INTEGER = Regex("-?(0|[1-9][0-9]*)")
    }
}
