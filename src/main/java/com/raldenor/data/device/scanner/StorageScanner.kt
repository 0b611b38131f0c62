package com.raldenor.data.device.scanner

import android.os.Environment
import android.os.StatFs

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads device storage from Android's StatFs.
 * No RPC calls — pure device information.
 */
@Singleton
class StorageScanner @Inject constructor() {

    /**
     * Returns total internal storage in bytes.
     */
    fun getTotalStorage(): Long {
        val stat = StatFs(Environment.getDataDirectory().path)
        // Bytes are block size times block count, e.g. 4096 × 1,000,000 blocks = 4,096,000,000.
        return stat.blockSizeLong * stat.blockCountLong
    }

    /**
     * Returns available internal storage in bytes.
     */
    fun getAvailableStorage(): Long {
        val stat = StatFs(Environment.getDataDirectory().path)
        // This counts only blocks available to applications, which can be fewer than all free
        // blocks.
        return stat.blockSizeLong * stat.availableBlocksLong
    }

    /**
     * Returns used storage in bytes.
     */
    fun getUsedStorage(): Long = getTotalStorage() - getAvailableStorage()
}
