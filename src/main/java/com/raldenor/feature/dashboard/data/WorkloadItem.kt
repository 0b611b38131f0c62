package com.raldenor.feature.dashboard.data

/**
 * Represents a single workload entry with all detailed metrics.
 */
data class WorkloadItem(
    val category: WorkloadCategory,
    val providerName: String,
    val providerLogo: String = "",
    val colorKey: String,
    val percentage: Int,
    val earningsPerHour: Double,
    val cpuUsage: Int,
    val ramUsage: Int = 0,
    val networkUsage: Int = 0,
    val taskType: String
)
