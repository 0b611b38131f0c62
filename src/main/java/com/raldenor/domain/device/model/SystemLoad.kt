/*
 * Holds one snapshot of device load, with RAM and storage usage percentages recomputed on each
 * read.
 */
package com.raldenor.domain.device.model

data class SystemLoad(
    val cpuUsagePercent: Double,
    val ramUsedBytes: Long,
    val ramTotalBytes: Long,
    val storageUsedBytes: Long,
    val storageTotalBytes: Long,
    val batteryPercent: Int,
    val isCharging: Boolean,
    val networkType: String,
    val networkUploadKbps: Int = 0,
    val networkDownloadKbps: Int = 0,
) {
    /**
     * A total of zero or less yields 0.0 instead of dividing by zero. For example, 2 GB used of 8
     * GB gives 25.0.
     */
    val ramUsagePercent: Double
        get() = if (ramTotalBytes > 0) (ramUsedBytes.toDouble() / ramTotalBytes) * 100.0 else 0.0

    val storageUsagePercent: Double
        get() = if (storageTotalBytes > 0) (storageUsedBytes.toDouble() / storageTotalBytes) * 100.0 else 0.0
}
