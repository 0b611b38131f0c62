/*
 * Builds one DeviceInfo snapshot from the RAM, storage and CPU scanners, then adds the OS SDK
 * level and a "manufacturer model" string.
 */
package com.raldenor.data.device.scanner

import android.os.Build

import com.raldenor.domain.device.model.DeviceInfo

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Aggregates all device info from individual scanners.
 * No RPC calls — pure device reads only.
 */
@Singleton
class DeviceScanner @Inject constructor(
    private val ramScanner: RamScanner,
    private val storageScanner: StorageScanner,
    private val cpuScanner: CpuScanner,
) {
    /**
     * Each field is a separate read, so the total and available figures do not come from the same
     * instant.
     */
    suspend fun scan(): DeviceInfo {
        // cpuFrequencyMHz is already in MHz and is 0 when sysfs cannot be read.
        return DeviceInfo(
            totalRamBytes = ramScanner.getTotalRam(),
            availableRamBytes = ramScanner.getAvailableRam(),
            totalStorageBytes = storageScanner.getTotalStorage(),
            availableStorageBytes = storageScanner.getAvailableStorage(),
            cpuCores = cpuScanner.getCpuCores(),
            cpuFrequencyMHz = cpuScanner.getMaxFrequency(),
            androidVersion = Build.VERSION.SDK_INT,
            deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}",
        )
    }
}
