package com.raldenor.feature.admin.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography

@Composable
private fun InfoRow(label: String, value: String) {
    val colors = LocalPNRedesignColors.current

    // Top alignment keeps the label and value level on their first line when one wraps.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            style = PNRedesignTypography.infoNote,
            color = colors.textNote
        )
        Text(
            text = value,
            style = PNRedesignTypography.infoNote
        )
    }
}

@Composable
private fun StatRow(label: String, value: String) {
    val colors = LocalPNRedesignColors.current

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            style = PNRedesignTypography.infoNote,
            color = colors.textNote
        )
        // Unlike InfoRow, the value is bold, monospaced and cyan.
        Text(
            text = value,
            style = PNRedesignTypography.infoNote.copy(fontFamily = PNFonts.mono, fontWeight = FontWeight.Bold),
            color = colors.primaryCyan
        )
    }
}

@Composable
private fun getStatusColor(status: String): androidx.compose.ui.graphics.Color {
    val colors = LocalPNRedesignColors.current
    // lowercase() is locale-independent, so "ONLINE" matches on any device, and unknown statuses
    // get the note color.
    return when (status.lowercase()) {
        "online" -> colors.success
        "offline" -> colors.error
        "busy" -> colors.warning
        "maintenance" -> colors.primaryCyan
        else -> colors.textNote
    }
}

@Composable
private fun qualStatusColor(status: String): androidx.compose.ui.graphics.Color {
    val colors = LocalPNRedesignColors.current
    // Matching is case-insensitive like getStatusColor, and unlisted statuses get the note color.
    return when (status.lowercase()) {
        "supply_eligible" -> colors.primaryCyan
        "qualified"       -> colors.primaryCyan
        "pending"         -> colors.warning
        "rejected"        -> colors.error
        "suspended"       -> colors.error
        "revoked"         -> colors.error
        else              -> colors.textNote
    }
}

/**
 * Takes epoch milliseconds and formats them in the device's time zone and locale, so 0 reads "01
 * Jan 1970, 00:00" only under UTC with an English locale.
 */
private fun formatTimestamp(timestamp: Long): String {
    // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
    val sdf = java.text.SimpleDateFormat("dd MMM yyyy, HH:mm", java.util.Locale.getDefault())
    return sdf.format(java.util.Date(timestamp))
}
