/*
 * Holds one dated point of an advertiser trend series. The date stays a raw string, and spend is
 * read from spent_usd through StringOrDoubleAdapter.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

data class AdvertiserTrendPointResponse(
    val date: String,
    val impressions: Int,
    val clicks: Int,
    @SerializedName("spent_usd") @JsonAdapter(StringOrDoubleAdapter::class) val spentUsd: Double
)
