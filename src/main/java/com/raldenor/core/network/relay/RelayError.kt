package com.raldenor.core.network.relay

import com.google.gson.annotations.SerializedName

/**
 * Error response from the relay.
 */
data class RelayError(
    @SerializedName("t") val type: String = "error",
    @SerializedName("code") val code: String = "",
    @SerializedName("message") val message: String = "",
    @SerializedName("supported") val supported: List<Int>? = null,
)
