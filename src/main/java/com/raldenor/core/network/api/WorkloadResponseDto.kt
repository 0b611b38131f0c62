/*
 * Wraps the workload list with its total hourly earnings, both defaulting empty.
 */
package com.raldenor.core.network.api

data class WorkloadResponseDto(
    val totalEarningsPerHour: Double = 0.0,
    val workloads: List<WorkloadItemDto> = emptyList()
)
