/*
 * Encodes relay frames as UTF-8 JSON bytes and decodes incoming bytes into a RelayApiResponse,
 * choosing how to read each one by its "t" tag.
 */
package com.raldenor.core.network.relay

import com.google.gson.Gson

/**
 * JSON serializer for relay protocol frames.
 */
object RelaySerializer {

    private val gson = Gson()

    fun serialize(obj: Any): ByteArray {
        return gson.toJson(obj).toByteArray(Charsets.UTF_8)
    }

    fun deserializeResponse(data: ByteArray): RelayApiResponse {
        val json = String(data, Charsets.UTF_8)
        // The generic map parse only reads "t"; the chosen branch then parses the same text again
        // into its own type.
        val raw = gson.fromJson(json, Map::class.java)
        // Example: {"t":"hb_ack","rtt":12} gives status 200 and drops rtt; closing and error
        // frames map to 503 and 400 with their text as body, and unknown or missing tags parse as
        // full responses.
        return when (raw["t"]) {
            "res" ->
                gson.fromJson(json, RelayApiResponse::class.java)
            "hb_ack" ->
                RelayApiResponse(type = "hb_ack", status = 200)
            "relay_closing" -> {
                val closing = gson.fromJson(json, RelayClosing::class.java)
                RelayApiResponse(type = "relay_closing", status = 503, body = closing.reason)
            }
            "error" -> {
                val error = gson.fromJson(json, RelayError::class.java)
                RelayApiResponse(type = "error", status = 400, body = error.message)
            }
            else -> gson.fromJson(json, RelayApiResponse::class.java)
        }
    }
}
