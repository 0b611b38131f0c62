/*
 * Maps an event's proof object to its kind and digest_prefix strings, both nullable.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class NetworkJournalProofResponse(
    @SerializedName("kind")
    val kind: String? = null,
    @SerializedName("digest_prefix")
    val digestPrefix: String? = null,
)
