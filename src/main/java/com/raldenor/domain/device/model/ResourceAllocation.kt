/*
 * Holds RAM, storage and CPU percentage shares, each defaulting to 50, converts totals to
 * allocated bytes and checks that every share lies within 20 to 70.
 */
package com.raldenor.domain.device.model

data class ResourceAllocation(
    val ramPercent: Int = 50,
    val storagePercent: Int = 50,
    val cpuPercent: Int = 50
) {
    /**
     * Multiplying before dividing keeps precision: 1000 bytes at 33 percent gives 330.
     */
    fun allocatedRamBytes(totalRam: Long): Long = (totalRam * ramPercent) / 100
    fun allocatedStorageBytes(totalStorage: Long): Long = (totalStorage * storagePercent) / 100
    fun isValid(): Boolean = ramPercent in 20..70 && storagePercent in 20..70 && cpuPercent in 20..70
}
