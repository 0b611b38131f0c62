/*
 * Matched relay node as read from JSON: node id, country, latency, session id and TURN servers for
 * the session; only relayNodeId has no default.
 */
package com.raldenor.core.network.relay

import com.google.gson.annotations.SerializedName

data class RelayMatch(
    @SerializedName("relay_node_id") val relayNodeId: String,
    @SerializedName("country") val country: String = "",
    @SerializedName("latency_ms") val latencyMs: Int = 0,
    @SerializedName("session_id") val sessionId: String = "",
    @SerializedName("turn_servers") val turnServers: List<TURNServerInfo> = emptyList()
)
