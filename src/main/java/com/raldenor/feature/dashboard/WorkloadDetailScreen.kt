/*
 * Shows the detail screen for one workload category. It reads the dashboard view model's state,
 * turns the route's category string into a WorkloadCategory and filters the current workloads to
 * that category. From that list it builds a summary card, a pie chart, a list of tasks and a block
 * of averaged resource usage. The helper composables all receive the same filtered list and color
 * scheme. workloadItemColor maps each item's color key to a theme color, so list bars and pie
 * slices share colors. The summary card always renders and shows zeros for an empty category; the
 * other three blocks appear only when the list has items.
 */
package com.raldenor.feature.dashboard

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.dashboard.data.WorkloadCategory
import com.raldenor.feature.dashboard.data.WorkloadItem

/**
 * Entry point for the category detail route; category is the raw route string, and onNavigateBack
 * is called only by the top bar's back button.
 */
@Composable
fun WorkloadDetailScreen(
    category: String,
    onNavigateBack: () -> Unit,
    viewModel: DashboardViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and every
    // emission recomposes the screen and recomputes all values derived below.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val colors = LocalPNRedesignColors.current

    // Resolve category — replace hyphens with underscores for enum match
    val wc = WorkloadCategory.entries.find {
        // The comparison ignores case, so a route value like "a-b" matches an enum named A_B. Any
        // string that matches no entry falls back silently to INTERNAL, so a bad route shows
        // INTERNAL data instead of failing.
        it.name.equals(category.replace("-", "_"), ignoreCase = true)
    } ?: WorkloadCategory.INTERNAL

    // Every count, sum and average on this screen comes from this filtered list.
    val categoryItems = state.currentWorkloads.filter { it.category == wc }
    // Sums the per-hour earnings of the category's items; an empty list sums to zero.
    val totalEarnings = categoryItems.sumOf { it.earningsPerHour }

    PNRedesignScaffold(
        topBar = {
            PNTopBar(
                title = wc.displayName,
                onBackClick = onNavigateBack,
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding.sanitizedPaddingValues())
                .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium),
        ) {
            Spacer(Modifier.height(PNRedesignSpacing.gapSmall))

            // Summary card
            PNRedesignBlock(title = stringResource(R.string.workload_category_stats)) {
                Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
                    MetricRow(
                        label = stringResource(R.string.workload_active_tasks_section),
                        value = categoryItems.size,
                        suffix = "",
                        colors = colors,
                    )
                    // Earnings appear as whole cents: the total is multiplied by 100 and truncated
                    // toward zero, so 0.0375 becomes 3.75 and shows as "3¢".
                    MetricRow(
                        label = stringResource(R.string.workload_current_earnings),
                        value = (totalEarnings * 100).toInt(),
                        suffix = "¢",
                        colors = colors,
                    )
                    // The guard keeps an empty list at 0 instead of averaging nothing. The average
                    // is truncated, not rounded: usages 30, 45 and 50 average 41.67 and show as
                    // 41.
                    val avgCpu = if (categoryItems.isNotEmpty())
                        categoryItems.map { it.cpuUsage }.average().toInt() else 0
                    MetricRow(
                        label = stringResource(R.string.current_resources_cpu),
                        value = avgCpu,
                        suffix = "%",
                        colors = colors,
                    )
                    val avgRam = if (categoryItems.isNotEmpty())
                        categoryItems.map { it.ramUsage }.average().toInt() else 0
                    MetricRow(
                        label = stringResource(R.string.current_resources_ram),
                        value = avgRam,
                        suffix = "%",
                        colors = colors,
                    )
                }
            }

            // Distribution chart
            if (categoryItems.isNotEmpty()) {
                PNRedesignBlock(
                    title = stringResource(R.string.workload_load_distribution),
                ) {
                    WorkloadPieChart(
                        workloads = categoryItems,
                        colors = colors,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = PNRedesignSpacing.gapMedium),
                    )
                }
            }

            // Individual active tasks
            if (categoryItems.isNotEmpty()) {
                PNRedesignBlock(
                    title = stringResource(R.string.workload_active_tasks_section),
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
                        categoryItems.forEachIndexed { index, item ->
                            WorkloadDetailItem(item = item, colors = colors)
                            // Draws dividers only between items, never after the last one, so
                            // three items get two dividers.
                            if (index < categoryItems.lastIndex) {
                                HorizontalDivider(
                                    color = colors.tintMint,
                                    thickness = 1.dp,
                                )
                            }
                        }
                    }
                }
            }

            // Resource usage
            if (categoryItems.isNotEmpty()) {
                // Computes the same truncated averages as the summary card. No empty guard is
                // needed because this branch runs only when items exist; network usage is averaged
                // the same way.
                val avgCpu = categoryItems.map { it.cpuUsage }.average().toInt()
                val avgRam = categoryItems.map { it.ramUsage }.average().toInt()
                val avgNet = categoryItems.map { it.networkUsage }.average().toInt()
                PNRedesignBlock(
                    title = stringResource(R.string.workload_resources),
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
                        MetricRow(
                            label = stringResource(R.string.current_resources_cpu),
                            value = avgCpu,
                            suffix = "%",
                            colors = colors,
                        )
                        MetricRow(
                            label = stringResource(R.string.current_resources_ram),
                            value = avgRam,
                            suffix = "%",
                            colors = colors,
                        )
                        MetricRow(
                            label = "Network",
                            value = avgNet,
                            suffix = " kbps",
                            colors = colors,
                        )
                    }
                }
            }

            Spacer(Modifier.height(PNRedesignSpacing.gapLarge))
        }
    }
}

/**
 * Renders one task: a header row with the category icon tinted in the item's color, the task type
 * and its hourly earnings, then a progress bar for the item's percentage in the same color.
 */
@Composable
internal fun WorkloadDetailItem(
    item: WorkloadItem,
    colors: PNRedesignColorScheme,
) {
    val categoryIcon = workloadIcon(item.category)
    val barColor = workloadItemColor(item.colorKey, colors)

    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = categoryIcon,
                    contentDescription = "Workload detail",
                    modifier = Modifier.size(16.dp),
                    tint = barColor,
                )
                Spacer(Modifier.width(PNRedesignSpacing.gapXSmall))
                Text(
                    text = item.taskType,
                    color = colors.textPrimary,
                    style = PNRedesignTypography.infoNote,
                )
            }
            Text(
                text = "$${"%.4f".format(item.earningsPerHour)}/ч",
                color = barColor,
                style = PNRedesignTypography.hint,
            )
        }
        Spacer(Modifier.height(4.dp))
        LinearProgressIndicator(
            progress = { (item.percentage / 100f).coerceIn(0f, 1f) },
            modifier = Modifier
                .fillMaxWidth()
                .height(4.dp)
                .clip(RoundedCornerShape(2.dp)),
            color = barColor,
            trackColor = barColor.copy(alpha = 0.15f),
        )
    }
}

/**
 * Shows the label on the left and the value on the right, with the suffix attached directly after
 * the number. A suffix that needs spacing must carry its own leading space, as " kbps" does.
 */
@Composable
internal fun MetricRow(label: String, value: Int, suffix: String, colors: PNRedesignColorScheme) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = colors.textNote,
            style = PNRedesignTypography.infoNote,
        )
        Text(
            text = "$value$suffix",
            color = colors.textPrimary,
            style = PNRedesignTypography.hint,
        )
    }
}

@Composable
internal fun WorkloadPieChart(
    workloads: List<WorkloadItem>,
    colors: PNRedesignColorScheme,
    modifier: Modifier = Modifier,
) {
    // The reveal starts at 0 and the effect moves it to 1 once per entry into composition. The
    // chart therefore grows over 900 ms the first time it shows, and again whenever it leaves
    // composition and comes back, for example after the category list empties and refills.
    var revealTarget by remember { mutableStateOf(0f) }
    LaunchedEffect(Unit) { revealTarget = 1f }
    val animatedReveal by animateFloatAsState(
        targetValue = revealTarget,
        animationSpec = tween(
            durationMillis = 900,
            easing = FastOutSlowInEasing,
        ),
        label = "pie_reveal",
    )
    // Each slice is a share of the sum of percentages, not of 100, so a full reveal always closes
    // the circle. Values 20 and 60 give slices of 90° and 270°. The lower bound of 1 avoids
    // division by zero when every percentage is zero; the slices are then empty.
    val total = workloads.sumOf { it.percentage }.coerceAtLeast(1)

    Canvas(modifier = modifier) {
        // Canvas angles run clockwise from three o'clock, so -90 starts the first slice at twelve
        // o'clock.
        var startAngle = -90f
        workloads.forEach { item ->
            val sweep = 360f * (item.percentage.toFloat() / total) * animatedReveal
            val color = workloadItemColor(item.colorKey, colors)
            // Each wedge starts 1° late and is 2° shorter than its share, which leaves a 2° gap
            // between slices. A slice narrower than 2° is clamped to zero and is not drawn.
            drawArc(
                color = color,
                startAngle = startAngle + 1f,
                sweepAngle = (sweep - 2f).coerceAtLeast(0f),
                useCenter = true,
            )
            // The start advances by the full sweep, not the shortened one, so the gaps stay even.
            // During the reveal every sweep scales by the same factor, so the whole pie grows
            // clockwise together.
            startAngle += sweep
        }
    }
}

/**
 * Matching is exact and case-sensitive; any other key, including different capitalization, falls
 * back to the note text color.
 */
internal fun workloadItemColor(colorKey: String, colors: PNRedesignColorScheme): Color = when (colorKey) {
    "green" -> colors.secondaryLime
    "blue" -> colors.primaryCyan
    "teal" -> colors.tintAqua
    "purple" -> colors.tintDeep
    "orange" -> colors.warning
    else -> colors.textNote
}
