/*
 * Gson model for a subscription's bandwidth usage reply, holding used and limit byte counts, a
 * nested period summary and a status string.
 */
package com.raldenor.core.network.model.bandwidth

import com.google.gson.annotations.SerializedName

/**
 * Byte counts are Long, so values beyond Int range still fit.
 */
data class BandwidthUsageResponse(
    @SerializedName("subscription_id") val subscriptionId: String,
    @SerializedName("bandwidth_used_bytes") val bandwidthUsedBytes: Long,
    @SerializedName("bandwidth_limit_bytes") val bandwidthLimitBytes: Long,
    @SerializedName("period_summary") val periodSummary: BandwidthUsageSummaryResponse,
    val status: String
)
