/*
 * Draws a full-width, centered status row showing whether the device is connected, the connection
 * type and quality, and an optional warning marker. The semantic theme colors are read once, then
 * drive the background, the text and the icon tints.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.connectivity.model.NetworkConnectionType
import com.raldenor.core.connectivity.model.NetworkQuality
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.common.R

@Composable
fun ConnectionStatusBar(
    isConnected: Boolean,
    connectionType: NetworkConnectionType,
    quality: NetworkQuality,
    hasWarnings: Boolean,
) {
    val semantic = PNSemanticTheme.colors

    // The branches are checked in order, so being disconnected outranks quality: a disconnected
    // state with POOR quality still gets the error tint at 15% alpha. Only a connected, non-POOR
    // state falls through to success at 10%.
    val bgColor = when {
        !isConnected -> semantic.error.copy(alpha = 0.15f)
        quality == NetworkQuality.POOR -> semantic.warning.copy(alpha = 0.15f)
        else -> semantic.success.copy(alpha = 0.10f)
    }
    // Text color depends only on connectivity, so a connected POOR link keeps textPrimary even
    // though its background is the warning tint.
    val textColor = when {
        !isConnected -> semantic.error
        else -> semantic.textPrimary
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(bgColor)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = getConnectionIcon(connectionType),
            contentDescription = "Status",
            modifier = Modifier.size(16.dp),
            tint = textColor,
        )
        Spacer(Modifier.width(8.dp))
        // When connected, the label joins the type name and the quality name with a middle dot.
        // When disconnected, a single string resource replaces both, and the type and quality are
        // ignored.
        Text(
            text = if (isConnected) {
                "${getConnectionTypeName(connectionType)} · ${getQualityName(quality)}"
            } else {
                stringResource(R.string.network_no_connection)
            },
            style = PNRedesignTypography.hint,
            color = textColor,
            fontWeight = FontWeight.Medium,
        )
        // The warning icon depends only on hasWarnings, so it also appears beside the
        // no-connection label. It always uses the warning tint, not textColor.
        if (hasWarnings) {
            Spacer(Modifier.width(8.dp))
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = "Status",
                modifier = Modifier.size(14.dp),
                tint = semantic.warning,
            )
        }
    }
}
