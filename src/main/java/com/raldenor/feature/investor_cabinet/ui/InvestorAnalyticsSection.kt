/*
 * Renders a collapsible investor analytics card. Tapping the header flips a local expanded flag,
 * and while expanded the card shows period chips, an earnings line chart, an optional ROI card and
 * a donut breakdown by source. All data arrive as parameters, and the expanded flag is the only
 * state held here. A chip tap only reports the chosen period through onPeriodChange, so the
 * section refetches nothing itself. Both charts are drawn on Canvas with raw pixel math: the line
 * chart scales to the data maximum, and the donut sizes each arc from the item's own percentage
 * field.
 */
package com.raldenor.feature.investor_cabinet.ui

import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingDown
import androidx.compose.material.icons.automirrored.filled.TrendingFlat
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.model.response.investor.EarningsChartPoint
import com.raldenor.core.network.model.response.investor.InvestorROIResponse
import com.raldenor.core.network.model.response.investor.SourceBreakdownItem
import com.raldenor.feature.investor_cabinet.R
import java.util.Locale

/**
 * Indexed by an item's position in the sorted top-sources list, in both the donut arcs and the
 * legend dots, so each legend entry matches its arc. At most six sources are shown, so only the
 * first six colors are reached.
 */
private val DONUT_COLORS = listOf(
    Color(0xFF8FB8A6), Color(0xFFE6B283), Color(0xFF5E8A6E), Color(0xFFE9C27A),
    Color(0xFFC9D6CF), Color(0xFFF0A08C), Color(0xFF9FD2A8), Color(0xFFC98B5C),
    Color(0xFF4A5D57), Color(0xFFD8C3A5), Color(0xFF3F7F5C), Color(0xFFA83224),
)

/**
 * These keys go to onPeriodChange and are compared with selectedPeriod by exact string equality.
 * The chips show them uppercased, for example "30D".
 */
internal val PERIODS = listOf("7d", "30d", "90d", "1y")

/**
 * These widths and the dot radius are passed straight into DrawScope calls, so they are pixels,
 * not dp, and look thinner on denser screens.
 */
private const val CHART_LINE_STROKE = 2.5f
private const val CHART_DOT_RADIUS = 4f
private const val CHART_STROKE_WIDTH = 1f

/**
 * Stateless apart from the expanded flag; the caller owns the period selection and the loading
 * state.
 */
@Composable
fun InvestorAnalyticsSection(
    earningsChart: List<EarningsChartPoint>,
    roiData: InvestorROIResponse?,
    sourceBreakdown: List<SourceBreakdownItem>,
    selectedPeriod: String,
    isLoading: Boolean,
    onPeriodChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = PNSemanticTheme.colors
    // Starts expanded. Plain remember keeps the flag only while the section stays in composition,
    // so it resets to expanded after a configuration change.
    var expanded by remember { mutableStateOf(true) }

    PNRedesignBlock(
        modifier = modifier.fillMaxWidth(),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
        ) {
            // The whole header row is the toggle target, not just the arrow icon.
            Row(
                modifier = Modifier.fillMaxWidth().clickable { expanded = !expanded },
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(stringResource(R.string.investor_analytics_title), color = colors.textPrimary, fontWeight = FontWeight.SemiBold, style = PNRedesignTypography.blockName)
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The spinner only adds to the header; the charts below keep rendering
                    // whatever lists are currently passed in.
                    if (isLoading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = colors.accent,
                            strokeWidth = 2.dp,
                        )
                        Spacer(Modifier.width(PNRedesignSpacing.gapXSmall))
                    }
                    Icon(
                        imageVector = if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                        contentDescription = if (expanded) "Collapse" else "Expand",
                        tint = colors.textSecondary,
                        modifier = Modifier.size(20.dp),
                    )
                }
            }

            AnimatedVisibility(visible = expanded, enter = expandVertically(), exit = shrinkVertically()) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    PeriodSelector(selectedPeriod, onPeriodChange)
                    AnalyticsLineChart(earningsChart, colors.accent, colors.borderDefault)
                    // Only the ROI card depends on nullable data. The line and donut charts render
                    // even for empty lists, showing grid lines or an empty ring.
                    if (roiData != null) {
                        ROICard(roiData)
                    }
                    SourceDonutChart(sourceBreakdown)
                }
            }
        }
    }
}

@Composable
internal fun AnalyticsLineChart(
    points: List<EarningsChartPoint>,
    accentColor: Color,
    gridColor: Color,
) {
    // Keyed on the points list, so the Float conversion reruns only when a different or unequal
    // list arrives.
    val dataPoints = remember(points) { points.map { it.amountUsd.toFloat() } }
    // An empty list sums to 0, which is shown as "$0.00".
    val totalEarned = dataPoints.sum()
    val colors = PNSemanticTheme.colors
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(
                stringResource(R.string.investor_analytics_income),
                style = PNRedesignTypography.hint,
                color = colors.textSecondary,
            )
            // Locale.US fixes the grouping and decimal separators, so 1234.5 renders as
            // "$1,234.50" on any device locale.
            Text(
                "$" + String.format(Locale.US, "%,.2f", totalEarned),
                style = PNRedesignTypography.number,
                fontWeight = FontWeight.Bold,
                color = accentColor,
            )
        }
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(PNRedesignSpacing.chartHeightSm),
        ) {
            // The 0.01 floor keeps v / maxVal finite when the list is empty or every value is
            // zero. In that case all points map to the bottom line.
            val maxVal = (dataPoints.maxOrNull() ?: 0.01f).coerceAtLeast(0.01f)
            val paddingY = 4f
            // Spreads points edge to edge. For example, 5 points on a 400px width give stepX 100,
            // so x = 0, 100, …, 400. With one point no line is drawn at all.
            val stepX = if (dataPoints.size > 1) size.width / (dataPoints.size - 1) else size.width

            // Grid lines
            repeat(4) { i ->
                val y = paddingY + (size.height - 2 * paddingY) * i / 3
                // The lines sit at 0, 1/3, 2/3 and 3/3 of the inner height. With height 100 and
                // padding 4, they fall at y = 4, 34.7, 65.3 and 96.
                drawLine(gridColor, Offset(0f, y), Offset(size.width, y), strokeWidth = CHART_STROKE_WIDTH)
            }

            // Line path
            if (dataPoints.size >= 2) {
                // The chart needs at least two points to form a segment, hence the size check
                // above.
                val path = Path()
                dataPoints.forEachIndexed { i, v ->
                    val x = i * stepX
                    // The value is inverted so that larger amounts sit higher. With height 100,
                    // padding 4, v = 50 and max 200: 4 + 92 × 0.75 = 73. The maximum value lands
                    // at y = 4.
                    val y = paddingY + (size.height - 2 * paddingY) * (1f - v / maxVal)
                    if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
                }
                drawPath(path, accentColor, style = Stroke(width = CHART_LINE_STROKE, cap = StrokeCap.Round, join = StrokeJoin.Round))
                // Dots are drawn after the path so they sit on top of it. They repeat the same x
                // and y formulas, so each dot lands exactly on a vertex.
                dataPoints.forEachIndexed { i, v ->
                    val x = i * stepX
                    val y = paddingY + (size.height - 2 * paddingY) * (1f - v / maxVal)
                    drawCircle(accentColor, CHART_DOT_RADIUS, Offset(x, y))
                }
            }
        }
    }
}

@Composable
internal fun ROICard(roi: InvestorROIResponse) {
    val colors = PNSemanticTheme.colors
    // Matching is exact and case-sensitive. Any other value, such as "Up" or an empty string,
    // falls back to the flat icon, and below to the secondary color.
    val trendIcon = when (roi.trendDirection) {
        "up" -> Icons.AutoMirrored.Filled.TrendingUp
        "down" -> Icons.AutoMirrored.Filled.TrendingDown
        else -> Icons.AutoMirrored.Filled.TrendingFlat
    }
    val trendColor = when (roi.trendDirection) {
        "up" -> colors.success
        "down" -> colors.error
        else -> colors.textSecondary
    }
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("ROI", style = PNRedesignTypography.hint, color = colors.textSecondary)
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        ) {
            // Two decimals with a US decimal point, so 12.3 shows as "12.30%".
            Text(
                String.format(Locale.US, "%.2f", roi.roiPct) + "%",
                style = PNRedesignTypography.number,
                color = colors.accent,
                fontWeight = FontWeight.Bold,
            )
            Icon(trendIcon, contentDescription = "Trend", tint = trendColor, modifier = Modifier.size(18.dp))
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium),
            verticalAlignment = Alignment.Top,
        ) {
            // Three equal-weight columns split the row width evenly, whatever the length of each
            // amount.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text(stringResource(R.string.investor_analytics_invested), style = PNRedesignTypography.hint, color = colors.textMuted)
                // The invested amount is rounded to whole dollars, while the earned amount below
                // keeps cents.
                Text(
                    "$" + String.format(Locale.US, "%,.0f", roi.totalInvestedUsd),
                    style = PNRedesignTypography.label,
                    color = colors.textSecondary,
                )
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text(stringResource(R.string.investor_analytics_earned), style = PNRedesignTypography.hint, color = colors.textMuted)
                Text(
                    "$" + String.format(Locale.US, "%,.2f", roi.totalEarnedUsd),
                    style = PNRedesignTypography.label,
                    color = colors.textSecondary,
                )
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text("ROI / год", style = PNRedesignTypography.hint, color = colors.textMuted)
                Text(
                    String.format(Locale.US, "%.1f", roi.annualizedRoiPct) + "%",
                    style = PNRedesignTypography.label,
                    color = colors.textSecondary,
                )
            }
        }
    }
}

@Composable
internal fun SourceDonutChart(sources: List<SourceBreakdownItem>) {
    val colors = PNSemanticTheme.colors
    // Drops zero and negative amounts, sorts by amount descending and keeps the six largest. The
    // arcs still use each item's own percentage, not a share recomputed over the kept items. So
    // when sources are dropped, the ring does not close: a dropped 5% source leaves an 18° gap.
    val topSources = sources.filter { it.amountUsd > 0 }.sortedByDescending { it.amountUsd }.take(6)
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
        Text(
            stringResource(R.string.investor_analytics_by_source),
            style = PNRedesignTypography.hint,
            color = colors.textSecondary,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
        ) {
            // Donut chart
            Box(modifier = Modifier.size(100.dp), contentAlignment = Alignment.Center) {
                Canvas(modifier = Modifier.size(100.dp)) {
                    val strokeW = 18f
                    // The radius is inset by half the stroke width on each side, so the 18px ring
                    // stays inside the canvas bounds.
                    val radius = (size.minDimension - strokeW) / 2f
                    val center = Offset(size.width / 2f, size.height / 2f)
                    // -90° is twelve o'clock, and arcs proceed clockwise from there.
                    var startAngle = -90f
                    // Each sweep is percentage / 100 × 360, so a 25% source covers 90°.
                    // Percentages summing above 100 make later arcs overlap earlier ones.
                    topSources.forEachIndexed { i, item ->
                        val sweep = ((item.percentage / 100f) * 360f).toFloat()
                        val color = DONUT_COLORS.getOrElse(i) { colors.textMuted }
                        drawArc(
                            color = color,
                            startAngle = startAngle,
                            sweepAngle = sweep,
                            useCenter = false,
                            topLeft = Offset(center.x - radius, center.y - radius),
                            size = Size(radius * 2, radius * 2),
                            style = Stroke(width = strokeW, cap = StrokeCap.Butt),
                        )
                        // Each arc starts where the previous one ended. This keeps the arcs in the
                        // same order as the legend.
                        startAngle += sweep
                    }
                }
            }

            // Legend
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Iterates the same list with the same index as the donut, so each dot color
                // matches its arc.
                topSources.forEachIndexed { i, item ->
                    val color = DONUT_COLORS.getOrElse(i) { colors.textMuted }
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        Canvas(modifier = Modifier.size(8.dp)) { drawCircle(color) }
                        // Names are cut to 18 characters and the percentage is shown to one
                        // decimal, for example "Rent 33.3%", and the line is kept to a single row.
                        Text(
                            "${item.name.take(18)} ${String.format(Locale.US, "%.1f", item.percentage)}%",
                            style = PNRedesignTypography.hint,
                            color = colors.textSecondary,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}

// One chip per period in PERIODS order; the tapped period goes to onPeriodChange.
@Composable
private fun PeriodSelector(selectedPeriod: String, onPeriodChange: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
        for (period in PERIODS) {
            // Selection is exact string equality, so a selectedPeriod outside PERIODS leaves every
            // chip unselected.
            PNRedesignChip(text = period.uppercase(), selected = period == selectedPeriod, onClick = { onPeriodChange(period) })
        }
    }
}
