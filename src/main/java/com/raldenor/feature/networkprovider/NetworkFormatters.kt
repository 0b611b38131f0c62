/*
 * Maps connection types, quality levels, ping, packet loss and trend direction to Material icons,
 * localized labels and semantic theme colours, and turns currency, durations, byte counts, speeds
 * and timestamps into display strings. Functions that read string resources or
 * PNSemanticTheme.colors are @Composable and can only be called during composition; the icon,
 * trend-icon and most formatter functions are plain and can run anywhere. Numeric formatters pin
 * Locale.US so the decimal separator is always a dot whatever the device locale. Speed text comes
 * from two functions, formatSpeedValue and formatSpeedUnit, whose thresholds must stay in step.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingDown
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.NetworkWifi
import androidx.compose.material.icons.filled.SignalCellular4Bar
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.raldenor.core.common.R
import com.raldenor.core.connectivity.model.NetworkConnectionType
import com.raldenor.core.connectivity.model.NetworkQuality
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import java.util.Locale

/**
 * Localized string resources are used where [androidx.compose.runtime.Composable] is available
 * (connection type names, quality names, "just now" / "N min/hr/days ago").
 */

// ---------------------------------------------------------------------------
// Connection / quality icons & labels
// ---------------------------------------------------------------------------

fun getConnectionIcon(type: NetworkConnectionType): ImageVector {
    return when (type) {
        NetworkConnectionType.WIFI -> Icons.Default.Wifi
        // All cellular generations share one full-bars icon, so the icon alone does not tell 2G
        // from 5G; the label from getConnectionTypeName does.
        NetworkConnectionType.LTE,
        NetworkConnectionType.MOBILE_5G,
        NetworkConnectionType.MOBILE_3G,
        NetworkConnectionType.MOBILE_2G -> Icons.Default.SignalCellular4Bar
        NetworkConnectionType.ETHERNET -> Icons.Default.NetworkWifi
        NetworkConnectionType.UNKNOWN -> Icons.Default.SignalCellularAlt
    }
}

@Composable
fun getConnectionTypeName(type: NetworkConnectionType): String {
    return when (type) {
        NetworkConnectionType.WIFI -> stringResource(R.string.network_type_wifi)
        NetworkConnectionType.LTE -> stringResource(R.string.network_type_lte)
        NetworkConnectionType.MOBILE_5G -> stringResource(R.string.network_type_5g)
        NetworkConnectionType.MOBILE_3G -> stringResource(R.string.network_type_3g)
        NetworkConnectionType.MOBILE_2G -> stringResource(R.string.network_type_2g)
        NetworkConnectionType.ETHERNET -> stringResource(R.string.network_type_ethernet)
        NetworkConnectionType.UNKNOWN -> stringResource(R.string.network_type_unknown)
    }
}

@Composable
fun getQualityName(quality: NetworkQuality): String {
    return when (quality) {
        NetworkQuality.EXCELLENT -> stringResource(R.string.network_quality_excellent)
        NetworkQuality.GOOD -> stringResource(R.string.network_quality_good)
        NetworkQuality.FAIR -> stringResource(R.string.network_quality_fair)
        NetworkQuality.POOR -> stringResource(R.string.network_quality_poor)
        NetworkQuality.UNKNOWN -> stringResource(R.string.network_quality_unknown)
    }
}

// ---------------------------------------------------------------------------
// Health / quality colours (PNSemanticTheme tokens)
// ---------------------------------------------------------------------------

@Composable
fun getQualityColor(quality: NetworkQuality): Color {
    val sc = PNSemanticTheme.colors
    return when (quality) {
        NetworkQuality.EXCELLENT -> sc.success
        // GOOD reuses the success colour at 78% alpha, giving a lighter step between EXCELLENT and
        // FAIR; the same faded token is used for the second band in the ping and packet-loss
        // scales.
        NetworkQuality.GOOD -> sc.success.copy(alpha = 0.78f)
        NetworkQuality.FAIR -> sc.warning
        NetworkQuality.POOR -> sc.error
        // Unknown quality has no data to show; render it muted.
        NetworkQuality.UNKNOWN -> sc.textMuted
    }
}

@Composable
fun getPingColor(pingMs: Long): Color {
    val sc = PNSemanticTheme.colors
    return when {
        // A non-positive ping means there is no data; paint it muted.
        pingMs <= 0L -> sc.textMuted
        // Bands are inclusive upper bounds checked in order: 50 ms is full success, 51 ms faded
        // success, 200 ms warning and 201 ms error.
        pingMs <= 50L -> sc.success
        pingMs <= 100L -> sc.success.copy(alpha = 0.78f)
        pingMs <= 200L -> sc.warning
        else -> sc.error
    }
}

@Composable
fun getPacketLossColor(percent: Double, hasResults: Boolean = true): Color {
    val sc = PNSemanticTheme.colors
    return when {
        // Same no-data handling as getPingColor: missing results or a
        // negative value are painted muted.
        !hasResults || percent < 0.0 -> sc.textMuted
        // Only an exact zero gets full success; 0.5 gives faded success, 3.0 warning and 3.01
        // error.
        percent == 0.0 -> sc.success
        percent <= 1.0 -> sc.success.copy(alpha = 0.78f)
        percent <= 3.0 -> sc.warning
        else -> sc.error
    }
}

// ---------------------------------------------------------------------------
// Trend helpers
// ---------------------------------------------------------------------------

fun getTrendIcon(current: Double, previous: Double): ImageVector {
    // Equal values count as rising, so there is no flat icon; 10.0 against 10.0 shows TrendingUp.
    return if (current >= previous) Icons.AutoMirrored.Filled.TrendingUp
    else Icons.AutoMirrored.Filled.TrendingDown
}

@Composable
fun getTrendColor(current: Double, previous: Double, higherIsBetter: Boolean): Color {
    val sc = PNSemanticTheme.colors
    // The flag flips the comparison, so for a metric where lower is better, current 40 against
    // previous 60 counts as improving and gives success; a tie counts as improving either way.
    val isImproving = if (higherIsBetter) current >= previous else current <= previous
    return if (isImproving) sc.success else sc.error
}

// ---------------------------------------------------------------------------
// Formatters
// ---------------------------------------------------------------------------

fun formatCurrency(amount: Double): String {
    // Zero and negative amounts collapse to "0.00 PNODE"; from 1000 up the decimals are dropped
    // with half-up rounding, so 1234.5 becomes "1235 PNODE", with no grouping separator.
    return if (amount <= 0.0) "0.00 PNODE"
    else if (amount >= 1000.0) String.format(Locale.US, "%.0f PNODE", amount)
    else String.format(Locale.US, "%.2f PNODE", amount)
}

fun formatDuration(totalSeconds: Long): String {
    // Integer division splits the total, e.g. 3725 s gives 1 h, 2 min, 5 s and prints "1h 02m";
    // once an hour is reached seconds are not shown, while 125 s prints "2m 05s".
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60

    return if (hours > 0) {
        String.format(Locale.US, "%dh %02dm", hours, minutes)
    } else {
        String.format(Locale.US, "%dm %02ds", minutes, seconds)
    }
}

fun formatBytes(bytes: Long): String {
    return when {
        // Steps are binary (1024). KB uses integer division, so 1536 bytes shows "1 KB", while
        // 1,572,864 bytes shows "1.5 MB".
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> "${bytes / 1024} KB"
        bytes < 1024 * 1024 * 1024 -> String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0))
        else -> String.format(Locale.US, "%.2f GB", bytes / (1024.0 * 1024.0 * 1024.0))
    }
}

/**
 * The number is scaled to match formatSpeedUnit, and fewer decimals are shown as it grows: 2500
 * gives "2.5" (Gbps), 250 gives "250", 2.5 gives "2.50", and 0.25 gives "250" (Kbps).
 */
fun formatSpeedValue(mbps: Double): String = when {
    mbps <= 0.0 -> "—"
    mbps >= 1000 -> String.format(Locale.US, "%.1f", mbps / 1000)
    mbps >= 100 -> String.format(Locale.US, "%.0f", mbps)
    mbps >= 10 -> String.format(Locale.US, "%.1f", mbps)
    mbps >= 1 -> String.format(Locale.US, "%.2f", mbps)
    else -> String.format(Locale.US, "%.0f", mbps * 1000)
}

fun formatSpeedUnit(mbps: Double): String = when {
    // An empty unit pairs with the "—" that formatSpeedValue shows for non-positive speeds.
    mbps <= 0.0 -> ""
    mbps >= 1000 -> "Gbps"
    mbps >= 1 -> "Mbps"
    else -> "Kbps"
}

/**
 * Format an ISO 8601 instant as "dd.MM.yyyy" in the system time zone.
 * Returns "—" if the input is blank or unparseable.
 */
fun formatIsoTimestamp(iso: String?): String {
    if (iso.isNullOrBlank()) return "—"
    return try {
        // Instant.parse needs the full instant form with a trailing Z; offset-only or date-only
        // strings throw, and the catch below turns any failure into "—".
        val instant = java.time.Instant.parse(iso)
        val formatter = java.time.format.DateTimeFormatter
            .ofPattern("dd.MM.yyyy")
            .withZone(java.time.ZoneId.systemDefault())
        formatter.format(instant)
    } catch (_: Exception) {
        "—"
    }
}

@Composable
fun formatTimestamp(timestamp: Long): String {
    // The timestamp is compared with System.currentTimeMillis, so it is epoch milliseconds. A
    // future timestamp gives a negative difference and shows "just now". Integer division
    // truncates, so 119 s shows 1 min and 7200 s shows 2 hr.
    if (timestamp <= 0L) return "—"
    val now = System.currentTimeMillis()
    val diffSec = (now - timestamp) / 1000
    return when {
        diffSec < 60 -> stringResource(R.string.provider_time_just_now)
        diffSec < 3600 -> stringResource(R.string.provider_time_min_ago, diffSec / 60)
        diffSec < 86400 -> stringResource(R.string.provider_time_hr_ago, diffSec / 3600)
        else -> stringResource(R.string.provider_time_days_ago, diffSec / 86400)
    }
}
