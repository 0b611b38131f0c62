package com.raldenor.feature.settings.sections

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNSwitch
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import kotlin.math.roundToInt

/**
 * Bandwidth relay: share this device's connection to help other users, with a monthly cap in
 * MB. The cap is reported when the slider is released.
 */
@Composable
fun RelaySection(
    relayEnabled: Boolean,
    relayBandwidthLimitMb: Int,
    onToggleRelay: (Boolean) -> Unit,
    onRelayBandwidthChange: (Int) -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    Text(
        text = stringResource(R.string.relay_help_others),
        style = PNRedesignTypography.blockName,
        color = colors.textPrimary,
    )
    Spacer(Modifier.height(12.dp))
    PNRedesignBlock {
        Column(modifier = Modifier.padding(horizontal = PNRedesignSpacing.gapSmall, vertical = PNRedesignSpacing.gapXSmall)) {
            Text(
                text = stringResource(R.string.relay_description),
                style = PNRedesignTypography.hint,
                color = colors.textNote,
            )
            PNSwitch(
                label = stringResource(R.string.relay_help_others),
                checked = relayEnabled,
                onCheckedChange = onToggleRelay,
            )
            if (relayEnabled) {
                var limit by remember(relayBandwidthLimitMb) { mutableFloatStateOf(relayBandwidthLimitMb.toFloat()) }
                Row(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = stringResource(R.string.relay_bandwidth_limit),
                        style = PNRedesignTypography.hint,
                        color = colors.textPrimary,
                        modifier = Modifier.weight(1f),
                    )
                    Text(
                        text = "${limit.roundToInt()} MB",
                        style = PNRedesignTypography.hint,
                        color = colors.primaryCyan,
                    )
                }
                Slider(
                    value = limit,
                    onValueChange = { limit = it },
                    valueRange = 100f..5000f,
                    steps = 48,
                    onValueChangeFinished = { onRelayBandwidthChange(limit.roundToInt()) },
                )
                Text(
                    text = stringResource(R.string.relay_conditions),
                    style = PNRedesignTypography.label,
                    color = colors.textNote,
                )
            }
        }
    }
}
