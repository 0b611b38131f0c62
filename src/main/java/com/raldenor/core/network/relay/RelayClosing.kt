package com.raldenor.core.network.relay

import com.google.gson.annotations.SerializedName

/**
 * Notification that the relay is closing the connection.
 */
data class RelayClosing(
    @SerializedName("t") val type: String = "relay_closing",
    @SerializedName("reason") val reason: String = "",
)
