package com.raldenor.data.server.tunnel

/**
 * A request sent through the tunnel to the local server; body is Base64 (NO_WRAP) when present.
 */
data class TunnelRequestPayload(
    val requestId: String,
    val method: String,
    val path: String,
    val headers: Map<String, String> = emptyMap(),
    val body: String? = null,
)
