/*
 * Groups a list of reward streams with two boundary strings, all filled by Gson from the annotated
 * JSON keys.
 */
package com.raldenor.core.network.model.validator

import com.google.gson.annotations.SerializedName

/**
 * The list is nullable, so callers must handle null as well as an empty list.
 */
data class DistributedLedgerRewardSummaryResponse(
    @SerializedName("streams") val streams: List<DistributedLedgerRewardStreamResponse>?,
    @SerializedName("funding_boundary") val fundingBoundary: String,
    @SerializedName("authority_boundary") val authorityBoundary: String,
)
