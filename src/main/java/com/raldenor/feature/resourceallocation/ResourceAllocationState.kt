/*
 * Holds the resource-allocation screen state: usage percentages, per-VM limits, an optional
 * corridor, and loading, saving and error flags.
 */
package com.raldenor.feature.resourceallocation

import com.raldenor.domain.device.model.ResourceCorridor

/**
 * isLoading defaults to true, while the other flags default to false and error to null.
 */
data class ResourceAllocationState(
    val cpuPercentage: Float = 50f,
    val ramPercentage: Float = 50f,
    val storagePercentage: Float = 50f,
    val vmRamLimitMb: Int = 256,
    val vmStorageLimitMb: Int = 512,
    val vmNetworkLimitMbPer10s: Int = 100,
    val vmBatteryStopPercent: Int = 10,
    val corridor: ResourceCorridor? = null,
    val hasVmMode: Boolean = false,
    val isSaving: Boolean = false,
    val isLoading: Boolean = true,
    val error: String? = null,
)
