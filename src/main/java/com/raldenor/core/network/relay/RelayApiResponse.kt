/*
 * Relay reply read by Gson from short keys. Its type decides whether RelayApiProxy fails the call
 * or builds a Response from status, headers and body.
 */
package com.raldenor.core.network.relay

import com.google.gson.annotations.SerializedName

data class RelayApiResponse(
    @SerializedName("v") val version: Int = 1,
    @SerializedName("t") val type: String = "res",
    @SerializedName("id") val id: String = "",
    @SerializedName("s") val status: Int = 0,
    @SerializedName("h") val headers: Map<String, String>? = null,
    @SerializedName("b") val body: String? = null,
)
