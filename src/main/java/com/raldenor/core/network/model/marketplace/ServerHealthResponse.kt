/*
 * Gson model of a server health report: an availability flag, an optional message and device
 * readings such as battery, network and free memory.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

/**
 * Every field except available is nullable, so callers must handle absent readings.
 */
data class ServerHealthResponse(
    val available: Boolean,
    val message: String?,
    @SerializedName("battery_level") val batteryLevel: Int?,
    @SerializedName("is_charging")  val isCharging: Boolean?,
    @SerializedName("network_type") val networkType: String?,
    @SerializedName("is_network_available") val isNetworkAvailable: Boolean?,
    @SerializedName("available_memory_mb") val availableMemoryMb: Long?,
    @SerializedName("health_status") val healthStatus: String?,
    val timestamp: Long?,
)
