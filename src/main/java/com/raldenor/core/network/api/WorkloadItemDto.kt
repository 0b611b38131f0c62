/*
 * Holds one workload entry; providerLogo, ramUsage, networkUsage and startedAt fall back to
 * defaults when not supplied.
 */
package com.raldenor.core.network.api

data class WorkloadItemDto(
    val category: String,
    val providerName: String,
    val providerLogo: String = "",
    val colorKey: String,
    val percentage: Int,
    val earningsPerHour: Double,
    val cpuUsage: Int,
    val ramUsage: Int = 0,
    val networkUsage: Int = 0,
    val taskType: String,
    val startedAt: String = ""
)
