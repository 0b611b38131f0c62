/*
 * One entry of a per-source breakdown, pairing a source id and name with a USD amount and a
 * percentage share.
 */
package com.raldenor.core.network.model.response.investor

import com.google.gson.annotations.SerializedName

data class SourceBreakdownItem(
    @SerializedName("source_id") val sourceId: Int = 0,
    @SerializedName("name") val name: String = "",
    @SerializedName("amount_usd") val amountUsd: Double = 0.0,
    @SerializedName("percentage") val percentage: Double = 0.0,
)
