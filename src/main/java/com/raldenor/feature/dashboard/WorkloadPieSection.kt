/*
 * Draws a workload summary row with a 140 dp pie chart on the left and a legend column on the
 * right. The chart and the legend both get the full item list, and the legend walks it in the same
 * order. Each legend entry is a small coloured dot, whose colour comes from workloadItemColor
 * using the item's colorKey and the shared colour scheme, next to a label of task type and
 * percentage.
 */
package com.raldenor.feature.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.dashboard.data.WorkloadItem

@Composable
internal fun WorkloadPieSection(
    items: List<WorkloadItem>,
    colors: PNRedesignColorScheme
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed size keeps the chart at 140 dp whatever the row width, so only the legend
        // grows or shrinks.
        WorkloadPieChart(
            workloads = items,
            colors = colors,
            modifier = Modifier.size(140.dp)
        )

        // weight(1f) gives the legend all the width left after the chart and the medium gap, so
        // long labels wrap inside it instead of pushing the chart.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            for (item in items) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A 10 dp box clipped to a circle and filled with the item's mapped colour
                    // forms the legend dot.
                    Box(
                        modifier = Modifier
                            .size(10.dp)
                            .clip(CircleShape)
                            .background(workloadItemColor(item.colorKey, colors))
                    )
                    // The percentage is printed as stored, with no rounding here, so a task type
                    // "Review" with percentage 40 shows as "Review 40%".
                    Text(
                        text = "${item.taskType} ${item.percentage}%",
                        color = colors.textPrimary,
                        style = PNRedesignTypography.hint
                    )
                }
            }
        }
    }
}
