/*
 * Carries the layer, availability and reference strings from a journal event's source object, each
 * nullable.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class NetworkJournalEventSourceResponse(
    @SerializedName("layer")
    val layer: String? = null,
    @SerializedName("availability")
    val availability: String? = null,
    @SerializedName("reference")
    val reference: String? = null,
)
