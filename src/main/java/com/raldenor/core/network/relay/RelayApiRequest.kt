/*
 * Gson wire form of one relayed request, using short keys. version defaults to 1 and type to
 * "req", and path carries any query string.
 */
package com.raldenor.core.network.relay

import com.google.gson.annotations.SerializedName

data class RelayApiRequest(
    @SerializedName("v") val version: Int = 1,
    @SerializedName("t") val type: String = "req",
    @SerializedName("id") val id: String,
    @SerializedName("m") val method: String,
    @SerializedName("p") val path: String,
    @SerializedName("h") val headers: Map<String, String>? = null,
    @SerializedName("b") val body: String? = null,
)
