/*
 * Builds a column section of three metric rows (CPU, RAM and network), each with a unit suffix,
 * separated by small gaps.
 */
package com.raldenor.feature.dashboard

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignSpacing

/** Average CPU, RAM and network rows of the workload detail screen. */
internal class WorkloadDetailMetricsBlock(
    private val avgCpu: Int,
    private val colors: PNRedesignColorScheme,
    private val avgRam: Int,
    private val avgNet: Int,
) {
    /**
     * This lambda must run inside a ColumnScope composable. The network label and suffix come from
     * string resources, while the CPU and RAM labels and units are fixed literals.
     */
    val content: @Composable ColumnScope.() -> Unit = {
        MetricRow("CPU", avgCpu, "%", colors)
        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
        MetricRow("RAM", avgRam, " МБ", colors)
        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
        MetricRow(
            stringResource(R.string.workload_network),
            avgNet,
            stringResource(R.string.workload_kbps_suffix),
            colors,
        )
    }
}
