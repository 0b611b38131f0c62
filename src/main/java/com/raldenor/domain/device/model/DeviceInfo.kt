/*
 * Holds a snapshot of device memory, storage, CPU and OS figures in raw units, with getters
 * converting bytes to binary megabytes or gigabytes.
 */
package com.raldenor.domain.device.model

data class DeviceInfo(
    val totalRamBytes: Long,
    val availableRamBytes: Long,
    val totalStorageBytes: Long,
    val availableStorageBytes: Long,
    val cpuCores: Int,
    val cpuFrequencyMHz: Long,
    val androidVersion: Int,
    val deviceModel: String
) {
    /**
     * Long division truncates, so 1048575 bytes gives 0 MB.
     */
    val totalRamMB: Long get() = totalRamBytes / (1024 * 1024)
    val totalRamGB: Double get() = totalRamBytes / (1024.0 * 1024.0 * 1024.0)
    val availableStorageGB: Double get() = availableStorageBytes / (1024.0 * 1024.0 * 1024.0)
    val totalStorageGB: Double get() = totalStorageBytes / (1024.0 * 1024.0 * 1024.0)
}
