/*
 * Gson-mapped device entry pairing an id and name with hourly earnings.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class FleetTopDeviceDto(
    val id: String = "",
    val name: String = "",
    @SerializedName("earnings_per_hour") val earningsPerHour: Double = 0.0
)
