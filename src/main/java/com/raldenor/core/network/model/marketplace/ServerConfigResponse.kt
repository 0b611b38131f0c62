/*
 * Gson model of a server's resource settings: RAM in megabytes, storage in gigabytes and CPU as a
 * percentage.
 */
package com.raldenor.core.network.model.marketplace

import com.google.gson.annotations.SerializedName

data class ServerConfigResponse(
    @SerializedName("ram_mb")      val ramMb: Int,
    @SerializedName("storage_gb")  val storageGb: Int,
    @SerializedName("cpu_percent") val cpuPercent: Int,
)
