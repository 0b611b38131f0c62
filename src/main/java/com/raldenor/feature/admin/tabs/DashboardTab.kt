/*
 * Renders the admin dashboard tab from an AdminState snapshot: four stat cards in two rows, a
 * divider, then a block of derived percentages. Data flows one way: state comes in, and the only
 * output is AdminIntent.RefreshDashboard from the refresh button. Apart from the scroll position,
 * the tab keeps no state of its own. StatCard and QuickStatRow are private layout helpers that
 * take ready-made strings, so all number formatting and percentage maths happen in DashboardTab.
 */
package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.admin.AdminIntent
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.R
import com.raldenor.feature.admin.tabs.shared.GradientDivider

import java.util.Locale

@Composable
fun DashboardTab(
    state: AdminState,
    onIntent: (AdminIntent) -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The refresh button sits alone in a full-width row, so Arrangement.End pins it to the
        // right edge.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            IconButton(onClick = { onIntent(AdminIntent.RefreshDashboard) }) {
                Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.admin_refresh), tint = colors.primaryCyan)
            }
        }
        // Each row holds two cards with weight(1f), so they split the width left after the 16dp
        // gap equally. Each subtitle is a count followed by a localized word.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            StatCard(title = stringResource(R.string.admin_total_users), value = state.totalUsers.toString(), subtitle = "${state.activeUsers} ${stringResource(R.string.admin_active)}", modifier = Modifier.weight(1f))
            StatCard(title = stringResource(R.string.admin_total_nodes), value = state.totalNodes.toString(), subtitle = "${state.activeNodes} ${stringResource(R.string.admin_active)}", modifier = Modifier.weight(1f))
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // The tasks card shows pending tasks as its subtitle, while the completed card shows
            // the failed count.
            StatCard(title = stringResource(R.string.admin_tab_tasks), value = state.totalTasks.toString(), subtitle = "${state.pendingTasks} ${stringResource(R.string.admin_pending)}", modifier = Modifier.weight(1f))
            StatCard(title = stringResource(R.string.admin_completed), value = state.completedTasks.toString(), subtitle = "${state.failedTasks} ${stringResource(R.string.admin_failed)}", modifier = Modifier.weight(1f))
        }
        GradientDivider()
        PNRedesignBlock(strokeBrush = strokes.accent) {
            // Floating-point maths keeps one decimal place, for example 7 completed of 8 total
            // gives 87.5. The guard returns 0.0 when there are no tasks instead of dividing by
            // zero.
            val successRate = if (state.totalTasks > 0) (state.completedTasks * 100.0 / state.totalTasks) else 0.0
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Locale.US fixes the decimal separator as a dot whatever the device locale, so
                // 87.5 never shows as 87,5.
                QuickStatRow(label = stringResource(R.string.admin_success_rate), value = "${String.format(Locale.US, "%.1f", successRate)}%")
                // This is integer maths that truncates, and it multiplies before dividing so small
                // ratios survive: 2 active of 3 nodes gives 200 / 3 = 66%, whereas 2 / 3 * 100
                // would give 0. A total of zero shows 0%.
                QuickStatRow(label = stringResource(R.string.admin_active_rate), value = "${if (state.totalNodes > 0) state.activeNodes * 100 / state.totalNodes else 0}%")
                QuickStatRow(label = stringResource(R.string.admin_user_engagement), value = "${if (state.totalUsers > 0) state.activeUsers * 100 / state.totalUsers else 0}%")
            }
        }
    }
}

/**
 * Lays out a centred card with a small title, a large bold monospace value, and a subtitle under
 * it. The caller's modifier goes to the outer block, which is how the weight reaches it.
 */
@Composable
private fun StatCard(
    title: String,
    value: String,
    subtitle: String,
    modifier: Modifier = Modifier,
) {
    val colors = LocalPNRedesignColors.current
    val semantic = PNSemanticTheme.colors
    PNRedesignBlock(modifier = modifier) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title, color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.hint)
            Spacer(modifier = Modifier.height(4.dp))
            Text(value, color = semantic.accent, style = PNRedesignTypography.number.copy(fontWeight = FontWeight.Bold, fontFamily = PNFonts.mono))
            Spacer(modifier = Modifier.height(8.dp))
            Text(subtitle, color = colors.primaryCyan, style = PNRedesignTypography.hint)
        }
    }
}

/**
 * Shows one label and value pair. SpaceBetween pushes the label to the left edge and the value to
 * the right edge. The value uses a monospace font so digits line up from row to row.
 */
@Composable
private fun QuickStatRow(label: String, value: String) {
    val colors = LocalPNRedesignColors.current
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Text(label, style = PNRedesignTypography.infoNote)
        Text(value, style = PNRedesignTypography.infoNote.copy(fontFamily = PNFonts.mono), color = colors.primaryCyan)
    }
}
