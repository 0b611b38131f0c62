/*
 * Holds one bandwidth plan read from server JSON by Gson, with each snake_case key mapped to a
 * property through @SerializedName.
 */
package com.raldenor.core.network.model.bandwidth

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Both prices are read through StringOrDoubleAdapter instead of Gson's default number reading;
 * description is the only nullable field, and isPayg defaults to false when Kotlin code omits it.
 */
data class BandwidthPlanResponse(
    val id: String,
    val name: String,
    val description: String?,
    @SerializedName("bandwidth_gb") val bandwidthGb: Int,
    @SerializedName("price_usd") @JsonAdapter(StringOrDoubleAdapter::class) val priceUsd: Double,
    @SerializedName("price_per_gb_usd") @JsonAdapter(StringOrDoubleAdapter::class) val pricePerGbUsd: Double,
    @SerializedName("max_concurrent_connections") val maxConcurrentConnections: Int,
    @SerializedName("geo_targeting") val geoTargeting: Boolean,
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("is_payg") val isPayg: Boolean = false,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String
)
