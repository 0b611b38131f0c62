/*
 * Gson model of one campaign's advertiser metrics; the SerializedName annotations map the
 * snake_case JSON keys onto the camelCase properties.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * budget_usd, spent_usd, ctr and cpc are read through StringOrDoubleAdapter instead of Gson's
 * default number handling. impressions, clicks, conversions and view_rate stay plain Ints, and
 * start_at and end_at are kept as unparsed strings.
 */
data class AdvertiserCampaignMetricResponse(
    val id: String,
    val name: String,
    val status: String,
    val format: String,
    @field:JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("budget_usd")
    val budgetUsd: Double,
    @field:JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("spent_usd")
    val spentUsd: Double,
    val impressions: Int,
    val clicks: Int,
    val conversions: Int,
    @field:JsonAdapter(StringOrDoubleAdapter::class)
    val ctr: Double,
    @field:JsonAdapter(StringOrDoubleAdapter::class)
    val cpc: Double,
    @SerializedName("view_rate")
    val viewRate: Int,
    @SerializedName("start_at")
    val startAt: String,
    @SerializedName("end_at")
    val endAt: String,
)
