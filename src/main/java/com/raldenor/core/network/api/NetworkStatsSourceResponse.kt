/*
 * Holds a network statistics source status that Gson fills from snake_case JSON keys; every field
 * is nullable, so an absent key stays null.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class NetworkStatsSourceResponse(
    @SerializedName("status") val status: String? = null,
    @SerializedName("as_of") val asOf: String? = null,
    @SerializedName("stale_after_seconds") val staleAfterSeconds: Int? = null,
    @SerializedName("window_seconds") val windowSeconds: Int? = null,
    @SerializedName("source") val source: String? = null,
)
