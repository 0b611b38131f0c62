/*
 * Gson model for the period totals nested in BandwidthUsageResponse as period_summary.
 */
package com.raldenor.core.network.model.bandwidth

import com.google.gson.annotations.SerializedName

data class BandwidthUsageSummaryResponse(
    @SerializedName("total_bytes") val totalBytes: Long,
    @SerializedName("total_requests") val totalRequests: Int
)
