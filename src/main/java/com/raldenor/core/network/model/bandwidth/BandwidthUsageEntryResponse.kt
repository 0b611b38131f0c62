/*
 * Holds one bandwidth usage record read from server JSON by Gson.
 */
package com.raldenor.core.network.model.bandwidth

import com.google.gson.annotations.SerializedName

/**
 * Unlike the plan and subscription models, its id is a Long; nodeId and countryCode may be null,
 * and recordedAt stays an unparsed string.
 */
data class BandwidthUsageEntryResponse(
    val id: Long,
    @SerializedName("subscription_id") val subscriptionId: String,
    @SerializedName("node_id") val nodeId: String?,
    @SerializedName("bytes_transferred") val bytesTransferred: Long,
    @SerializedName("request_count") val requestCount: Int,
    @SerializedName("target_host") val targetHost: String,
    @SerializedName("country_code") val countryCode: String?,
    @SerializedName("recorded_at") val recordedAt: String
)
