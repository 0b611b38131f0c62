/*
 * Holds one bandwidth subscription read from server JSON by Gson, with snake_case keys mapped
 * through @SerializedName.
 */
package com.raldenor.core.network.model.bandwidth

import com.google.gson.annotations.SerializedName

/**
 * Used and limit values share the same byte unit and are both Long; expiresAt and lastChargedAt
 * may be null, and all timestamps stay unparsed strings.
 */
data class BandwidthSubscriptionResponse(
    val id: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("plan_id") val planId: String,
    @SerializedName("api_key") val apiKey: String,
    @SerializedName("bandwidth_used_bytes") val bandwidthUsedBytes: Long,
    @SerializedName("bandwidth_limit_bytes") val bandwidthLimitBytes: Long,
    val status: String,
    @SerializedName("expires_at") val expiresAt: String?,
    @SerializedName("last_charged_at") val lastChargedAt: String? = null,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("updated_at") val updatedAt: String
)
