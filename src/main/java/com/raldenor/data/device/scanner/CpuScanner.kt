package com.raldenor.data.device.scanner

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.io.readText

/**
 * CPU information:
 * - Core count from Runtime.availableProcessors()
 * - Max frequency from /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq
 */
@Singleton
class CpuScanner @Inject constructor() {

    fun getCpuCores(): Int = Runtime.getRuntime().availableProcessors()

    /**
     * Reads max CPU frequency from sysfs (in KHz).
     * Returns 0 if unreadable.
     */
    fun getMaxFrequency(): Long {
        // Missing file, read failure or non-numeric text all give 0. The raw kHz value is divided
        // by 1000, so 2400000 becomes 2400.
        return try {
            File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")
                .readText()
                .trim()
                .toLongOrNull() ?: 0L
        } catch (_: Exception) {
            0L
        }.let { it / 1000 } // Convert to MHz
    }
}
