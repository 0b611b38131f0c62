package com.raldenor.core.common.extensions

import java.util.Locale

/**
 * Format bytes as human-readable string.
 * E.g., 1536 -> "1.5 KB", 1572864 -> "1.5 MB".
 */
fun Long.formatBytes(): String {
    // Values below 1024, including negatives, print as whole bytes.
    if (this < 1024) return "$this B"
    val kb = this / 1024.0
    // Each step divides by 1024, e.g. 1536 / 1024 = "1.5 KB". Locale.US keeps a dot separator on
    // every device.
    if (kb < 1024) return String.format(Locale.US, "%.1f KB", kb)
    val mb = kb / 1024.0
    if (mb < 1024) return String.format(Locale.US, "%.1f MB", mb)
    val gb = mb / 1024.0
    // GB is the last unit and uses two decimals, e.g. 1610612736 gives "1.50 GB".
    return String.format(Locale.US, "%.2f GB", gb)
}

/**
 * Format percentage value as string with % sign.
 */
fun Int.formatPercent(): String = "$this%"

/**
 * Convert bytes to megabytes (integer division).
 */
fun Long.bytesToMB(): Long = this / (1024L * 1024L)

/**
 * Convert bytes to gigabytes (as Double).
 */
fun Long.bytesToGB(): Double = this / (1024.0 * 1024.0 * 1024.0)

/**
 * Convert megabytes to bytes.
 */
fun Long.mbToBytes(): Long = this * 1024L * 1024L
