/*
 * Holds one set of advertiser ad metrics decoded by Gson. The counts are plain JSON integers,
 * while the rate and cost fields are parsed through StringOrDoubleAdapter.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

data class AdvertiserOverviewMetricsResponse(
    val impressions: Int,
    val clicks: Int,
    val conversions: Int,
    @JsonAdapter(StringOrDoubleAdapter::class) val ctr: Double,
    @JsonAdapter(StringOrDoubleAdapter::class) val cpc: Double,
    @SerializedName("view_rate") @JsonAdapter(StringOrDoubleAdapter::class) val viewRate: Double,
    @SerializedName("spent_usd") @JsonAdapter(StringOrDoubleAdapter::class) val spentUsd: Double
)
