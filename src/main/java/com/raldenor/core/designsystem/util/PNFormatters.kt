/*
 * Turns numbers, ISO timestamps, durations and byte counts into display strings, with US-locale
 * number formatting so output does not change with the device locale.
 */
package com.raldenor.core.designsystem.util

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

object PNFormatters {
    fun formatUsd(amount: Double): String {
        // For example, 1234.5 becomes "$1,234.50".
        val s = String.format(Locale.US, "%,.2f", amount)
        return "$$s"
    }

    /**
     * toInt truncates toward zero, so 12.9 shows as "12%".
     */
    fun formatPercent(value: Double): String = "${value.toInt()}%"

    fun formatPercentF(value: Float): String = "${value.toInt()}%"

    fun formatPnode(amount: Double): String {
        val s = String.format(Locale.US, "%,.3f", amount)
        return "$s PNODE"
    }

    /**
     * Null, or text that Instant.parse rejects, yields a dash; the day shown follows the device
     * time zone.
     */
    fun formatDate(iso: String?): String {
        if (iso == null) return "—"
        return runCatching {
            val instant = Instant.parse(iso)
            val zoned = instant.atZone(ZoneId.systemDefault())
            zoned.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        }.getOrElse { "—" }
    }

    fun formatDuration(seconds: Long): String {
        val h = seconds / 3600
        val m = (seconds % 3600) / 60
        val s = seconds % 60
        return when {
            // For example, 3725 seconds gives "1h 02m"; seconds are dropped once hours appear.
            h > 0 -> "${h}h ${m.toString().padStart(2, '0')}m"
            m > 0 -> "${m}m ${s.toString().padStart(2, '0')}s"
            else -> "${s}s"
        }
    }

    fun formatBytes(bytes: Long): String = when {
        // Units step by 1024, so 1536 gives "1.5 KB".
        bytes >= 1_073_741_824L -> String.format(Locale.US, "%.1f", bytes / 1_073_741_824.0) + " GB"
        bytes >= 1_048_576L -> String.format(Locale.US, "%.1f", bytes / 1_048_576.0) + " MB"
        bytes >= 1_024L -> String.format(Locale.US, "%.1f", bytes / 1_024.0) + " KB"
        else -> "$bytes B"
    }
}
