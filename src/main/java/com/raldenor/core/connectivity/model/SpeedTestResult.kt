package com.raldenor.core.connectivity.model

import java.util.Locale

/**
 * Represents the result of a speed test.
 */
data class SpeedTestResult(
    val pingMs: Long,
    val downloadSpeedMbps: Double,
    val uploadSpeedMbps: Double,
    val packetLossPercent: Double,
    val quality: NetworkQuality,
    val timestamp: Long = System.currentTimeMillis()
) {
    /**
     * A negative ping marks a failed test; a ping of zero still counts as successful.
     */
    val isSuccessful: Boolean
        get() = pingMs >= 0

    /**
     * Formatted ping string for display.
     */
    val pingFormatted: String
        get() = if (pingMs >= 0) "${pingMs} ms" else "N/A"

    /**
     * Formatted download speed for display.
     */
    val downloadFormatted: String
        get() = formatSpeed(downloadSpeedMbps)

    /**
     * Formatted upload speed for display.
     */
    val uploadFormatted: String
        get() = formatSpeed(uploadSpeedMbps)

    /**
     * Locale.US keeps a dot as the decimal separator. For example, 1500.0 gives "1.5 Gbps" and
     * 0.25 gives "250 Kbps"; zero or negative gives "N/A".
     */
    private fun formatSpeed(mbps: Double): String {
        return when {
            mbps >= 1000 -> "%.1f Gbps".format(Locale.US, mbps / 1000)
            mbps >= 1 -> "%.1f Mbps".format(Locale.US, mbps)
            mbps > 0 -> "%.0f Kbps".format(Locale.US, mbps * 1000)
            else -> "N/A"
        }
    }
}
