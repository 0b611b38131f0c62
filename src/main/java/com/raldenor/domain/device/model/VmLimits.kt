/*
 * Holds four VM limits with defaults and compares them to a ResourceCorridor. isWithinCorridor
 * tests each limit against its bounds, while clampToCorridor returns a copy with every limit
 * pulled into its range.
 */
package com.raldenor.domain.device.model

/**
 * VM resource limits that can be checked against and clamped to a [ResourceCorridor].
 */
data class VmLimits(
    val ramLimitMb: Int = 256,
    val storageLimitMb: Int = 512,
    val networkLimitMbPer10s: Int = 100,
    val batteryStopPercent: Int = 10
) {
    fun isWithinCorridor(corridor: ResourceCorridor): Boolean {
        // Ranges are inclusive, so a limit equal to a bound passes, and all four limits must fit
        // for the result to be true.
        return ramLimitMb in corridor.minRamMb..corridor.maxRamMb &&
            storageLimitMb in corridor.minStorageMb..corridor.maxStorageMb &&
            networkLimitMbPer10s in corridor.minNetworkMbPer10s..corridor.maxNetworkMbPer10s &&
            batteryStopPercent in corridor.minBatteryStopPercent..corridor.maxBatteryStopPercent
    }

    fun clampToCorridor(corridor: ResourceCorridor): VmLimits {
        // For example, ramLimitMb 256 against a corridor of 512..2048 becomes 512; coerceIn throws
        // if a corridor minimum exceeds its maximum.
        return copy(
            ramLimitMb = ramLimitMb.coerceIn(corridor.minRamMb, corridor.maxRamMb),
            storageLimitMb = storageLimitMb.coerceIn(corridor.minStorageMb, corridor.maxStorageMb),
            networkLimitMbPer10s = networkLimitMbPer10s.coerceIn(
                corridor.minNetworkMbPer10s,
                corridor.maxNetworkMbPer10s
            ),
            batteryStopPercent = batteryStopPercent.coerceIn(
                corridor.minBatteryStopPercent,
                corridor.maxBatteryStopPercent
            )
        )
    }
}
