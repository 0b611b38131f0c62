/*
 * Carries a node's hardware, connectivity and power readings as the body of a qualification
 * request, with each property written by Gson under the snake_case key named in its SerializedName
 * annotation.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class InitiateQualificationRequest(
    @SerializedName("node_id")          val nodeId: String,
    @SerializedName("bandwidth_mbps")   val bandwidthMbps: Double,
    @SerializedName("uptime_percent")   val uptimePercent: Double,
    @SerializedName("cpu_cores")        val cpuCores: Int,
    @SerializedName("ram_mb")           val ramMb: Int,
    @SerializedName("storage_gb")       val storageGb: Int,
    @SerializedName("battery_percent")  val batteryPercent: Int,
    @SerializedName("is_charging")      val isCharging: Boolean,
    @SerializedName("network_type")     val networkType: String,
)
