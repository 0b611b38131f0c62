/*
 * Device snapshot model in which every field except id, name and model has a default. When
 * constructed in Kotlin, omitted values become zero, false, an empty string, or "idle" for status.
 */
package com.raldenor.core.network.api

data class UserDeviceDto(
    val id: String,
    val name: String,
    val model: String,
    val isCurrentDevice: Boolean = false,
    val status: String = "idle",
    val earningsPerHour: Double = 0.0,
    val cpuUsage: Int = 0,
    val ramUsagePercent: Int = 0,
    val networkUsageMbps: Double = 0.0,
    val lastSeenAt: String = "",
    // Battery
    val batteryPercent: Int = 0,
    val isCharging: Boolean = false,
    // CPU temperature
    val cpuTemp: Float = 0f,
    val totalEarnedPnodes: Double = 0.0,
)
