/*
 * Revenue for a period as a USD total plus per-source entries, defaulting to 30d, zero and an
 * empty list.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class RevenueBySourceResponse(
    @SerializedName("period") val period: String = "30d",
    @SerializedName("total_usd") val totalUsd: Double = 0.0,
    @SerializedName("sources") val sources: List<RevenueSourceDto> = emptyList()
)
