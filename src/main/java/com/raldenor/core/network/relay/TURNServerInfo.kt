/*
 * TURN server entry with URLs, username and credential; each field defaults to empty.
 */
package com.raldenor.core.network.relay

import com.google.gson.annotations.SerializedName

data class TURNServerInfo(
    @SerializedName("urls") val urls: List<String> = emptyList(),
    @SerializedName("username") val username: String = "",
    @SerializedName("credential") val credential: String = ""
)
