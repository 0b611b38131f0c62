/*
 * Heartbeat acknowledgement frame with type tag and round-trip time in milliseconds.
 */
package com.raldenor.core.network.relay

import com.google.gson.annotations.SerializedName

data class RelayHeartbeatAck(
    @SerializedName("t") val type: String = "hb_ack",
    @SerializedName("rtt") val rttMs: Int = 0
)
