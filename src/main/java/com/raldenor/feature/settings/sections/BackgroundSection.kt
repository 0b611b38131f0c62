/*
 * Renders the background-operation settings section from flags supplied by the caller and keeps no
 * state of its own. A header row with a cloud icon comes first, then a block showing the WebSocket
 * connection status as text and as a colored dot. Two optional blocks may follow: a
 * battery-restriction warning with a fix button when isBatteryOptimized is false, and a
 * manufacturer-specific warning with optional steps and a settings button when isAggressiveOem is
 * true. Button taps are only forwarded to onFixBattery and onOpenOemSettings, so the warnings
 * change only when the caller passes new values.
 */
package com.raldenor.feature.settings.sections

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNAnimatedIcon
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * The children are emitted with no wrapping container, so how the header, blocks and spacers stack
 * depends on the layout the caller places this in.
 */
@Composable
fun BackgroundSection(
    isWsConnected: Boolean,
    isBatteryOptimized: Boolean,
    isAggressiveOem: Boolean,
    oemManufacturer: String,
    oemSteps: String = "",
    onFixBattery: () -> Unit,
    onOpenOemSettings: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The icon's active state follows isWsConnected, the same flag that drives the status text
        // and dot below.
        PNAnimatedIcon(Icons.Default.Cloud, "Background", isActive = isWsConnected)
        Text(
            text = stringResource(R.string.settings_section_background),
            color = LocalPNRedesignColors.current.textPrimary,
            style = PNRedesignTypography.blockName,
        )
    }
    Spacer(Modifier.height(12.dp))

    PNRedesignBlock {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text(
                    text = stringResource(R.string.settings_background_connection),
                    color = PNSemanticTheme.colors.textPrimary,
                    style = PNRedesignTypography.blockName,
                )
                Spacer(Modifier.height(4.dp))
                // The text and its color are both chosen from isWsConnected: accent when
                // connected, error when not, the same colors the dot animates between.
                Text(
                    text = if (isWsConnected) stringResource(R.string.settings_background_ws_connected)
                           else stringResource(R.string.settings_background_ws_disconnected),
                    color = if (isWsConnected) PNSemanticTheme.colors.accent else PNSemanticTheme.colors.error,
                    style = PNRedesignTypography.hint,
                )
            }
            // Animated connection indicator dot
            val dotColor by animateColorAsState(
                targetValue = if (isWsConnected) PNSemanticTheme.colors.accent else PNSemanticTheme.colors.error,
                label = "ws_dot",
            )
            // The empty content lambda means this Surface only draws a 10dp circle filled with the
            // animated dotColor.
            Surface(
                modifier = Modifier.size(10.dp),
                shape = CircleShape,
                color = dotColor,
            ) {}
        }
    }

    // The warning appears only when isBatteryOptimized is false; when true, this block and its
    // leading spacer are left out entirely.
    if (!isBatteryOptimized) {
        Spacer(Modifier.height(8.dp))
        PNRedesignBlock {
            Text(
                text = stringResource(R.string.settings_background_battery_restricted),
                color = PNSemanticTheme.colors.error,
                style = PNRedesignTypography.blockName,
            )
            Spacer(Modifier.height(8.dp))
            // onFixBattery is passed through as is, and this block stays visible until the caller
            // recomposes with isBatteryOptimized set to true.
            PNRedesignButton(
                text = stringResource(R.string.settings_background_battery_fix),
                onClick = onFixBattery,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }

    if (isAggressiveOem) {
        Spacer(Modifier.height(8.dp))
        PNRedesignBlock {
            Text(
                text = stringResource(R.string.settings_background_oem_warning, oemManufacturer),
                color = PNSemanticTheme.colors.textSecondary,
                style = PNRedesignTypography.hint,
            )
            // With the default empty oemSteps, both the steps text and its 4dp spacer are skipped,
            // so the warning sits 8dp above the button.
            if (oemSteps.isNotEmpty()) {
                Spacer(Modifier.height(4.dp))
                Text(text = oemSteps, color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.hint)
            }
            Spacer(Modifier.height(8.dp))
            PNRedesignButton(
                text = stringResource(R.string.settings_background_oem_open, oemManufacturer),
                onClick = onOpenOemSettings,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
