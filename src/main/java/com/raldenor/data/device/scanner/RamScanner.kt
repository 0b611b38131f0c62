package com.raldenor.data.device.scanner

import android.app.ActivityManager
import android.content.Context

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads device RAM from Android's ActivityManager.
 * No RPC calls — pure device information.
 */
@Singleton
class RamScanner @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * This is a getter rather than a stored field, so the system service is looked up again on
     * every access.
     */
    private val activityManager: ActivityManager
        get() = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    /**
     * Returns total device RAM in bytes.
     */
    fun getTotalRam(): Long {
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        return memInfo.totalMem
    }

    /**
     * Returns currently available RAM in bytes.
     */
    fun getAvailableRam(): Long {
        // Each call fills a fresh MemoryInfo. getUsedRam therefore subtracts values taken from two
        // separate reads.
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        return memInfo.availMem
    }

    /**
     * Returns used RAM in bytes.
     */
    fun getUsedRam(): Long = getTotalRam() - getAvailableRam()

    /**
     * Returns whether the system reports the device as low on memory.
     */
    fun isLowMemory(): Boolean {
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        return memInfo.lowMemory
    }
}
