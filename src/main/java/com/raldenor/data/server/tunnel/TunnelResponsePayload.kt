package com.raldenor.data.server.tunnel

/**
 * The local server's answer to a [TunnelRequestPayload]; body is Base64 (NO_WRAP) when present,
 * error is set when the request could not be forwarded.
 */
data class TunnelResponsePayload(
    val requestId: String,
    val status: Int,
    val headers: Map<String, String> = emptyMap(),
    val body: String? = null,
    val error: String? = null,
)
