/*
 * Holds one resource sample for a node, which Gson reads from snake_case keys.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * The battery level is nullable, so it stays null when the JSON omits it.
 */
data class NodeMetricDto(
    @SerializedName("cpu_percent") val cpuPercent: Int,
    @SerializedName("ram_used_mb") val ramUsedMb: Int,
    @SerializedName("battery_level") val batteryLevel: Int?,
    @SerializedName("recorded_at") val recordedAt: String,
)
