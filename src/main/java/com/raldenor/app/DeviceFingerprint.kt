/*
 * Turns language, screen size, timezone offset and core count into a short hashed fingerprint, and
 * rebuilds a physical screen size by way of whole CSS pixels.
 */
package com.raldenor.app

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.roundToLong

object DeviceFingerprint {
    fun browserScreenPixels(physicalPixels: Int, density: Float): Long {
        // Example: 1080 at density 2.625 gives 411.43, rounded up to 412, and 412 times 2.625 is
        // 1081.5, returned as 1082.
        val cssPixels = ceil(physicalPixels * (1f / density))
        return (cssPixels.toDouble() * density).roundToLong()
    }

    fun hash(
        language: String,
        width: Long,
        height: Long,
        timezoneOffsetMinutes: Int,
        cores: Int,
    ): String {
        val data = buildString {
            append(language)
            append("|")
            append(width)
            append("x")
            append(height)
            append("|")
            append(timezoneOffsetMinutes)
            append("|")
            append(cores)
        }
        var hash = 0
        for (char in data) {
            // Multiplies by 31 with Int wraparound, then adds the character code.
            hash = (hash shl 5) - hash + char.code
        }
        return "fp_${abs(hash.toLong()).toString(36)}"
    }
}
