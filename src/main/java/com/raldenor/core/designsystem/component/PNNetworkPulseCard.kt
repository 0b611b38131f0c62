package com.raldenor.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * Live network counters: online and active devices and users, compute power and site viewers,
 * under a status line. data and pulse are other names for metrics; null metrics show as syncing.
 * A null count shows as syncing while loading and as limited otherwise.
 */
@Composable
fun PNNetworkPulseCard(
    metrics: PNPulseMetrics? = null,
    modifier: Modifier = Modifier,
    data: PNPulseMetrics? = metrics,
    pulse: PNPulseMetrics? = data,
) {
    val colors = LocalPNRedesignColors.current
    val m = pulse ?: PNPulseMetrics(status = PNPulseStatus.LOADING)
    val (statusText, statusColor) = when (m.status) {
        PNPulseStatus.FRESH -> stringResource(R.string.pulse_status_live) to colors.success
        PNPulseStatus.LOADING -> stringResource(R.string.pulse_status_syncing) to colors.info
        PNPulseStatus.STALE -> stringResource(R.string.pulse_status_updating) to colors.warning
        else -> stringResource(R.string.pulse_status_limited) to colors.textNote
    }
    val missing = stringResource(if (m.status == PNPulseStatus.LOADING) R.string.pulse_value_syncing else R.string.pulse_value_limited)
    fun show(v: Long?) = v?.toString() ?: missing

    PNRedesignBlock(modifier = modifier, title = stringResource(R.string.pulse_title)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(8.dp).background(statusColor, CircleShape))
            Spacer(Modifier.width(PNRedesignSpacing.gapXSmall))
            Text(text = statusText, color = statusColor, style = PNRedesignTypography.label)
        }
        Spacer(Modifier.size(PNRedesignSpacing.gapXSmall))
        PulseGroup(
            stringResource(R.string.pulse_online),
            stringResource(R.string.pulse_devices) to show(m.connectedDevices),
            stringResource(R.string.pulse_users) to show(m.connectedUsers),
        )
        PulseGroup(
            stringResource(R.string.pulse_active),
            stringResource(R.string.pulse_active_devices) to show(m.activeDevices),
            stringResource(R.string.pulse_active_users) to show(m.activeUsers),
        )
        PulseGroup(
            stringResource(R.string.pulse_capacity),
            stringResource(R.string.pulse_compute) to show(m.computePower),
            stringResource(R.string.pulse_viewing) to show(m.websiteViewers),
        )
    }
}

@Composable
private fun PulseGroup(title: String, vararg items: Pair<String, String>) {
    val colors = LocalPNRedesignColors.current
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(text = title, color = colors.textNote, style = PNRedesignTypography.label)
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            items.forEach { (label, value) ->
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = value, color = colors.textPrimary, style = PNRedesignTypography.number)
                    Text(text = label, color = colors.textNote, style = PNRedesignTypography.label)
                }
            }
        }
    }
}
