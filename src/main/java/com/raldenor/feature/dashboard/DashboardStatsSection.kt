/*
 * Renders two dashboard cards from a DashboardState: device resource usage as labelled progress
 * bars with battery and network hints, and task and credit statistics. ResourceUsageCard reads
 * state.systemLoad and passes each usage percentage to ResourceBar. ResourceBar turns that
 * percentage into a clamped bar progress and picks the percentage text colour from it. StatsCard
 * builds its rows with StatRow for a ready-made string value and with AnimatedStatRow for integer
 * values that animate through PNAnimatedCounter. Colours, spacing, strokes and typography are all
 * read from the design-system theme objects rather than passed in.
 */
package com.raldenor.feature.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNAnimatedCounter
import com.raldenor.core.designsystem.component.PNResourceBar
import com.raldenor.core.designsystem.component.getResourceTextColor
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes

// ── ResourceUsageCard ─────────────────────────────────────────────────────────

@Composable
fun ResourceUsageCard(state: DashboardState) {
    // When systemLoad is null the composable returns before emitting anything, so the whole card
    // is left out rather than shown empty, and callers need not check the field themselves.
    val load = state.systemLoad ?: return

    PNRedesignBlock(
        strokeBrush = LocalPNRedesignStrokes.current.blue,
        title = stringResource(R.string.dashboard_resource_usage),
    ) {
        // The three usage bars share one ResourceBar layout and differ only in label and percent
        // source; gapSmall spacers separate them from each other and from the footer row.
        ResourceBar(label = stringResource(R.string.dashboard_cpu), percent = load.cpuUsagePercent)
        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
        ResourceBar(label = stringResource(R.string.dashboard_ram), percent = load.ramUsagePercent)
        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
        ResourceBar(label = stringResource(R.string.dashboard_storage), percent = load.storageUsagePercent)
        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
        // In the footer row, SpaceBetween keeps the battery group at the left edge and pushes the
        // network text to the right edge, and Top alignment lines up their tops.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // batteryPercent and networkType go into the string resources as format arguments,
                // so each resource string decides where the value sits and whether a unit follows.
                Text(
                    text = stringResource(R.string.dashboard_battery, load.batteryPercent),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
                // The bolt icon and its leading gap are emitted only while charging; otherwise the
                // battery text stands alone in its group.
                if (load.isCharging) {
                    Spacer(modifier = Modifier.width(PNRedesignSpacing.gapXSmall))
                    Icon(
                        imageVector = Icons.Default.Bolt,
                        contentDescription = "Dashboard",
                        modifier = Modifier.size(16.dp),
                        tint = PNSemanticTheme.colors.success,
                    )
                }
            }
            Text(
                text = stringResource(R.string.dashboard_network, load.networkType),
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary,
            )
        }
    }
}

/**
 * Shows one labelled usage bar. For example, percent 73.6 gives progress 0.736 and the text "73%",
 * because toInt truncates toward zero instead of rounding. Percent 120 gives progress 1 but still
 * prints "120%", since only the bar value is clamped.
 */
@Composable
fun ResourceBar(label: String, percent: Double) {
    // Percent (0..100) mapped to a clamped 0..1 bar progress
    val progress = (percent / 100.0).toFloat().coerceIn(0f, 1f)
    // The colour comes from the clamped progress, not the raw percent, so any value above 100 gets
    // the same colour as 100, and any negative value the same colour as 0.
    val textColor = getResourceTextColor(progress)
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = label,
                style = PNRedesignTypography.infoNote,
            )
            Text(
                text = "${percent.toInt()}%",
                style = PNRedesignTypography.number,
                color = textColor,
            )
        }
        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
        // The bar receives the same clamped progress used for the colour, so the bar fill and the
        // number colour always agree.
        PNResourceBar(
            progress = progress,
            modifier = Modifier.fillMaxWidth(),
            height = 8.dp,
            showGlow = true,
        )
    }
}

// ── StatsCard ─────────────────────────────────────────────────────────────────

@Composable
fun StatsCard(state: DashboardState) {
    // Unlike ResourceUsageCard, this card has no early return, so it renders even when systemLoad
    // is null; it reads only the task and credit fields.
    PNRedesignBlock(
        strokeBrush = LocalPNRedesignStrokes.current.blue,
        title = stringResource(R.string.dashboard_statistics),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
        ) {
            // totalTasksCompleted and earnedCredits are Ints, so they go through the animated row,
            // which counts toward the new value instead of swapping the text.
            AnimatedStatRow(
                icon = Icons.Default.CheckCircle,
                label = stringResource(R.string.dashboard_tasks_completed),
                value = state.totalTasksCompleted,
            )
            AnimatedStatRow(
                icon = Icons.Default.Payments,
                label = stringResource(R.string.dashboard_credits_earned),
                value = state.earnedCredits,
            )
            // Active tasks shows "1" or "0" depending only on whether activeTask is set, so at
            // most one is ever counted. It uses the static StatRow because the value is already a
            // string.
            StatRow(
                icon = Icons.Default.PlayCircle,
                label = stringResource(R.string.dashboard_active_tasks),
                value = if (state.activeTask != null) "1" else "0",
            )
        }
    }
}

/**
 * Puts the icon and label on the left and the value text on the right; the label is held to one
 * line and ends in an ellipsis when it is cut short.
 */
@Composable
fun StatRow(icon: ImageVector, label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = "Dashboard",
                modifier = Modifier.size(24.dp),
                tint = PNSemanticTheme.colors.textSecondary,
            )
            Text(
                text = label,
                style = PNRedesignTypography.infoNote,
                color = PNSemanticTheme.colors.textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Text(
            text = value,
            style = PNRedesignTypography.number,
            color = PNSemanticTheme.colors.textPrimary,
        )
    }
}

/**
 * Uses the same layout as StatRow, but hands the Int value to PNAnimatedCounter as targetValue
 * instead of showing static text.
 */
@Composable
fun AnimatedStatRow(icon: ImageVector, label: String, value: Int) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = "Dashboard",
                modifier = Modifier.size(24.dp),
                tint = PNSemanticTheme.colors.textSecondary,
            )
            Text(
                text = label,
                style = PNRedesignTypography.infoNote,
                color = PNSemanticTheme.colors.textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The counter's colour is set by copying the number style with textPrimary, which matches
        // the colour StatRow passes to its Text separately.
        PNAnimatedCounter(
            targetValue = value,
            style = PNRedesignTypography.number.copy(
                color = PNSemanticTheme.colors.textPrimary,
            ),
        )
    }
}
