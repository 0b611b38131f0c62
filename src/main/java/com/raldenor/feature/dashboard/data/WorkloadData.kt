package com.raldenor.feature.dashboard.data

/**
 * Aggregated workload data for dashboard visualization.
 */
data class WorkloadData(
    val totalEarningsPerHour: Double,
    val workloads: List<WorkloadItem>
)
