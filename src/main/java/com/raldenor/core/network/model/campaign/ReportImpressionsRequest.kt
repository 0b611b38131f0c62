/*
 * Holds the JSON body that reports impression and click counts as two plain Ints.
 */
package com.raldenor.core.network.model.campaign

import com.google.gson.annotations.SerializedName

data class ReportImpressionsRequest(
    @SerializedName("impressions") val impressions: Int,
    @SerializedName("clicks") val clicks: Int,
)
