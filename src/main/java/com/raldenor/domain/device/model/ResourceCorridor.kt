/*
 * Builds per-device limits for RAM, storage, network and battery-stop settings from a DeviceInfo,
 * each as a min, max and default, plus the device totals. RAM and storage ceilings scale with the
 * device, while network and battery bounds are fixed.
 */
package com.raldenor.domain.device.model

data class ResourceCorridor(
    val minRamMb: Int,
    val maxRamMb: Int,
    val defaultRamMb: Int,
    val minStorageMb: Int,
    val maxStorageMb: Int,
    val defaultStorageMb: Int,
    val minNetworkMbPer10s: Int,
    val maxNetworkMbPer10s: Int,
    val defaultNetworkMbPer10s: Int,
    val minBatteryStopPercent: Int,
    val maxBatteryStopPercent: Int,
    val defaultBatteryStopPercent: Int,
    val totalDeviceRamMb: Int,
    val totalDeviceStorageMb: Int,
    val cpuCores: Int,
) {
    companion object {
        private const val ABS_MIN_RAM_MB = 64
        private const val ABS_MIN_STORAGE_MB = 128
        private const val ABS_MIN_NETWORK_MB = 10
        private const val ABS_MAX_NETWORK_MB = 500

        fun from(deviceInfo: DeviceInfo): ResourceCorridor {
            // Integer MB from bytes, truncated. Example with 6144 MB RAM: max is 3072, and default
            // is 921, which is clamped down to 512.
            val totalRamMb = (deviceInfo.totalRamBytes / (1024 * 1024)).toInt()
            // Storage limits are based on available bytes, not total capacity.
            val totalStorageMb = (deviceInfo.availableStorageBytes / (1024 * 1024)).toInt()
            // Computed first so the storage default can be capped to it. Example with 500 MB
            // available: max is 200, and default is 50, raised to 256, then capped to 200.
            val maxStorageMb = (totalStorageMb * 40 / 100).coerceIn(ABS_MIN_STORAGE_MB, 8192)

            return ResourceCorridor(
                minRamMb = ABS_MIN_RAM_MB,
                maxRamMb = (totalRamMb * 50 / 100).coerceIn(ABS_MIN_RAM_MB, 4096),
                defaultRamMb = (totalRamMb * 15 / 100).coerceIn(128, 512),
                minStorageMb = ABS_MIN_STORAGE_MB,
                maxStorageMb = maxStorageMb,
                defaultStorageMb = (totalStorageMb * 10 / 100).coerceIn(256, 2048).coerceAtMost(maxStorageMb),
                minNetworkMbPer10s = ABS_MIN_NETWORK_MB,
                maxNetworkMbPer10s = ABS_MAX_NETWORK_MB,
                defaultNetworkMbPer10s = 100,
                minBatteryStopPercent = 5,
                maxBatteryStopPercent = 25,
                defaultBatteryStopPercent = 10,
                totalDeviceRamMb = totalRamMb,
                totalDeviceStorageMb = totalStorageMb,
                cpuCores = deviceInfo.cpuCores,
            )
        }
    }
}
