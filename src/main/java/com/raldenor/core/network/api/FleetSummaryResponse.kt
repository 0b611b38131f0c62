package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * Fleet-health summary across the user's devices.
 */
data class FleetSummaryResponse(
    val total: Int = 0,
    val online: Int = 0,
    val paused: Int = 0,
    val offline: Int = 0,
    @SerializedName("total_earnings_per_hour") val totalEarningsPerHour: Double = 0.0,
    @SerializedName("fleet_uptime_pct") val fleetUptimePct: Double = 0.0,
    @SerializedName("top_device") val topDevice: FleetTopDeviceDto? = null,
    val alerts: List<FleetAlertDto> = emptyList(),
    val devices: List<UserDeviceDto> = emptyList(),
)
