/*
 * Heartbeat frame whose only serialized field is the type tag "t", defaulting to "hb".
 */
package com.raldenor.core.network.relay

import com.google.gson.annotations.SerializedName

data class RelayHeartbeat(
    @SerializedName("t") val type: String = "hb"
)
