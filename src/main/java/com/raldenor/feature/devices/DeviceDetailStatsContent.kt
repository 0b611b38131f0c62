/*
 * Renders a device's statistics block: a section title, a row of period filter chips, and then a
 * spinner, the stats metrics or an "unavailable" note. DeviceDetailStatsContent keeps only the
 * values its caller passes in. Tapping a chip just reports the chosen key through onSelectPeriod.
 * The chip selection and the numbers change only when the caller creates the block again with new
 * values. BlockContent extends ColumnScope, so it has to be called from inside a Column's content.
 */
package com.raldenor.feature.devices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.api.DeviceStatsDto

import java.util.Locale

/**
 * All constructor values are read-only, so a period picked through onSelectPeriod shows as
 * selected only after the caller passes that key back as selectedStatsPeriod.
 */
internal class DeviceDetailStatsContent(
    private val colors: PNRedesignColorScheme,
    private val isDeviceStatsLoading: Boolean,
    private val deviceStats: DeviceStatsDto?,
    private val selectedStatsPeriod: String,
    private val onSelectPeriod: (String) -> Unit,
) {
    @Composable
    fun ColumnScope.BlockContent() {
        Column(
            modifier = Modifier.padding(
                horizontal = PNRedesignSpacing.blockPaddingSides,
                vertical = PNRedesignSpacing.blockPaddingVertical,
            ),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                text = stringResource(R.string.device_section_stats),
                style = PNRedesignTypography.sectionTitle,
                color = colors.textPrimary,
            )

            // periodKeys and periodLabels are matched by index, so both lists must keep the same
            // order and length; the chip loop walks the labels and reads the key at the same
            // index.
            val periodKeys = listOf("today", "week", "month")
            val periodLabels = listOf(
                stringResource(R.string.device_stats_today),
                stringResource(R.string.device_stats_week),
                stringResource(R.string.device_stats_month),
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // A chip is selected only when selectedStatsPeriod equals its key exactly, so any
                // other value leaves all three chips unselected. weight(1f) splits the row width
                // evenly among the chips.
                periodLabels.forEachIndexed { index, label ->
                    val isSelected = selectedStatsPeriod == periodKeys[index]
                    FilterChip(
                        selected = isSelected,
                        onClick = { onSelectPeriod(periodKeys[index]) },
                        label = { Text(text = label) },
                        modifier = Modifier.weight(1f),
                        colors = FilterChipDefaults.filterChipColors(
                            containerColor = Color.Transparent,
                            labelColor = colors.textNote,
                            selectedContainerColor = colors.primaryCyan.copy(alpha = 0.15f),
                            selectedLabelColor = colors.primaryCyan,
                        ),
                    )
                }
            }

            // Loading takes precedence over data: while isDeviceStatsLoading is true, the spinner
            // shows even if deviceStats still holds values.
            if (isDeviceStatsLoading) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = colors.primaryCyan,
                        strokeWidth = 2.dp,
                    )
                }
            } else if (deviceStats != null) {
                // Only ranks 1 to 3 get a medal line, so a rank of 0, a negative rank or a rank of
                // 4 and above shows no rank text. Because of this check, the else branch below can
                // only see rank 3.
                if (deviceStats.rank in 1..3) {
                    val medal = when (deviceStats.rank) {
                        1 -> "🥇"
                        2 -> "🥈"
                        else -> "🥉"
                    }
                    Text(
                        text = "$medal ${deviceStats.rank} место среди ваших устройств",
                        style = PNRedesignTypography.infoNote,
                        color = colors.textPrimary,
                    )
                }
                // Metrics come in two rows of two, and weight(1f) gives each metric half of its
                // row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    StatMetric(
                        label = stringResource(R.string.device_stats_tasks_done),
                        value = "${deviceStats.tasksCompleted}",
                        valueColor = colors.success,
                        modifier = Modifier.weight(1f),
                    )
                    // creditsEarned is divided by 1000.0 and printed with two decimals. Locale.US
                    // keeps a dot as the separator whatever the device locale, so 12340 becomes
                    // "12.34".
                    StatMetric(
                        label = stringResource(R.string.device_stats_earned),
                        value = "%.2f".format(Locale.US, deviceStats.creditsEarned / 1000.0),
                        valueColor = PNSemanticTheme.colors.textPrimary,
                        modifier = Modifier.weight(1f),
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The error count uses colors.error only when tasksFailed is above zero; zero
                    // is shown in the muted note color.
                    StatMetric(
                        label = stringResource(R.string.device_stats_errors),
                        value = "${deviceStats.tasksFailed}",
                        valueColor = if (deviceStats.tasksFailed > 0) colors.error else colors.textNote,
                        modifier = Modifier.weight(1f),
                    )
                    // avgCpuPercent is printed with one decimal under Locale.US and a percent sign
                    // is appended, so 42.0 becomes "42.0%".
                    StatMetric(
                        label = stringResource(R.string.device_stats_avg_cpu),
                        value = "%.1f".format(Locale.US, deviceStats.avgCpuPercent) + "%",
                        valueColor = colors.warning,
                        modifier = Modifier.weight(1f),
                    )
                }
            } else {
                // Reached only when stats are not loading and deviceStats is null.
                Text(
                    text = stringResource(R.string.device_stats_unavailable),
                    color = colors.textNote,
                    style = PNRedesignTypography.infoNote,
                )
            }
        }
    }
}
