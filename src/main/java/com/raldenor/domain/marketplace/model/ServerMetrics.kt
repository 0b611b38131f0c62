/*
 * Holds a snapshot of a server's resource usage and uptime, and turns the raw uptime seconds into
 * a short label that keeps only the two largest units.
 */
package com.raldenor.domain.marketplace.model

import java.time.Instant

data class ServerMetrics(
    val cpuUsagePercent: Double,
    val ramUsageMb: Int,
    val storageUsageGb: Int,
    val networkUpKbps: Int,
    val networkDownKbps: Int,
    val uptimeSeconds: Long,
    val lastUpdated: Instant,
) {
    val uptimeFormatted: String
        get() {
            // For 90061 seconds there is 1 day, 1 hour and 1 minute left over, so the label is "1d
            // 1h"; anything under 60 seconds falls to the else label.
            val days = uptimeSeconds / 86400
            val hours = (uptimeSeconds % 86400) / 3600
            val minutes = (uptimeSeconds % 3600) / 60
            return when {
                days > 0 -> "${days}d ${hours}h"
                hours > 0 -> "${hours}h ${minutes}m"
                minutes > 0 -> "${minutes}m"
                else -> "< 1 мин"
            }
        }
}
