/*
 * Lists of suspicious IPs and devices; Kotlin callers who omit either argument get an empty list.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

data class FraudIPStatsResponse(
    @SerializedName("top_ips") val topIps: List<SuspiciousIPItem> = emptyList(),
    @SerializedName("top_devices") val topDevices: List<SuspiciousDeviceItem> = emptyList()
)
