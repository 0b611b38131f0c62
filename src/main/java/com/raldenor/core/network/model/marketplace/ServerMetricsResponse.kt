/*
 * Carries resource usage figures for a server instance, decoded by Gson from snake_case keys; the
 * CPU percentage passes through a custom adapter, while the other fields use Gson's default number
 * handling.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.raldenor.core.network.adapter.StringOrDoubleAdapter

/**
 * Uptime is a Long, so second counts beyond Int range still fit.
 */
data class ServerMetricsResponse(
    // StringOrDoubleAdapter parses both string and number JSON variants into Double.
    @JsonAdapter(StringOrDoubleAdapter::class)
    @SerializedName("cpu_usage_percent") val cpuUsagePercent: Double,
    @SerializedName("ram_usage_mb") val ramUsageMb: Int,
    @SerializedName("storage_usage_gb") val storageUsageGb: Int,
    @SerializedName("network_up_kbps") val networkUpKbps: Int,
    @SerializedName("network_down_kbps") val networkDownKbps: Int,
    @SerializedName("uptime_seconds") val uptimeSeconds: Long,
    @SerializedName("last_updated") val lastUpdated: String
)
