/*
 * Reads an event's freshness object: its status, the as_of time string, and a nullable
 * stale_after_seconds count.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class NetworkJournalFreshnessResponse(
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("as_of")
    val asOf: String? = null,
    @SerializedName("stale_after_seconds")
    val staleAfterSeconds: Int? = null,
)
