package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/** One triggered alert. */
data class FleetAlertDto(
    @SerializedName("device_id") val deviceId: String = "",
    @SerializedName("device_name") val deviceName: String = "",
    val type: String = "",
    val since: String = "",
    val message: String = "",
)
