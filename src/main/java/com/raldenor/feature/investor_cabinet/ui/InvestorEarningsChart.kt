/*
 * Renders a card that shows the summed USD earnings and a line chart of each day's total. The
 * history is turned into floats once per list, and those floats feed both the headline sum and the
 * canvas drawing. The canvas draws four horizontal grid lines. When there are at least two points,
 * it also draws a polyline scaled so the largest value touches the top, then a dot for each point.
 * Nothing is emitted when the history is empty or every day is zero.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.model.response.investor.DailyEarningDto
import com.raldenor.feature.investor_cabinet.R

import java.util.Locale

/**
 * These sizes are raw canvas pixels, not dp, because the draw calls take pixel floats.
 */
private const val CHART_LINE_STROKE = 2.5f
private const val CHART_STROKE_WIDTH = 0.5f
private const val CHART_DOT_RADIUS = 3f

@Composable
fun EarningsChart(history: List<DailyEarningDto>) {
    val semantic = PNSemanticTheme.colors
    val strokes = LocalPNRedesignStrokes.current
    val colors = LocalPNRedesignColors.current
    // The dark theme gives the block border the basic stroke brush, and the light theme gives it
    // the accent brush.
    val isDark = colors.isDark
    val accentColor = semantic.accent
    val gridColor = semantic.borderDefault
    val chartDesc = stringResource(R.string.investor_cd_earnings_chart)

    // Keyed on history, so the conversion reruns only when a different list arrives. The same
    // floats serve the total and both drawing passes.
    val dataPoints = remember(history) {
        history.map { it.totalUsd.toFloat() }
    }

    // Nothing to draw when there are no points or every day earned zero
    if (dataPoints.isEmpty() || dataPoints.all { it == 0f }) return

    PNRedesignBlock(
        strokeBrush = if (isDark) strokes.basic else strokes.accent,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)
        ) {
            val totalRevenue = dataPoints.sum()
            Text(
                text = stringResource(R.string.investor_earnings_trend),
                style = PNRedesignTypography.hint,
                color = semantic.textSecondary
            )
            // Locale.US fixes comma grouping and a dot decimal whatever the device locale, so
            // 1234.5 shows as "$1,234.50".
            Text(
                text = "$${"%,.2f".format(Locale.US, totalRevenue)}",
                style = PNRedesignTypography.number,
                fontWeight = FontWeight.Bold,
                color = semantic.accent
            )

            // The content description gives screen readers a label, since the drawing itself
            // exposes no text.
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(PNRedesignSpacing.chartHeightSm)
                    .semantics { contentDescription = chartDesc },
                onDraw = {
                    val maxVal = dataPoints.max().coerceAtLeast(0.01f)
                    val chartWidth = size.width
                    val chartHeight = size.height
                    val stepX = chartWidth / (dataPoints.size - 1).coerceAtLeast(1)
                    val padding = 4f

                    for (i in 0 until 4) {
                        // Four lines split the padded height into thirds. With height 100 and
                        // padding 4, they fall at y = 4, 34.67, 65.33 and 96.
                        val y = padding + (chartHeight - 2 * padding) * i / 3
                        drawLine(
                            color = gridColor,
                            start = Offset(0f, y),
                            end = Offset(chartWidth, y),
                            strokeWidth = CHART_STROKE_WIDTH
                        )
                    }

                    if (dataPoints.size >= 2) {
                        // A single point gets no line and no dot. Clamping the stepX divisor to 1
                        // only keeps that case from dividing by zero.
                        val path = Path()
                        dataPoints.forEachIndexed { i, value ->
                            val x = i * stepX
                            // Canvas y grows downward, so the axis is inverted: the maximum maps
                            // to y = padding and zero to chartHeight − padding. With height 100, a
                            // value at half the maximum lands at 4 + 92 × 0.5 = 50. maxVal is at
                            // least 0.01, which keeps the divisor positive.
                            val y = padding + (chartHeight - 2 * padding) * (1f - value / maxVal)
                            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
                        }

                        drawPath(
                            path = path,
                            color = accentColor,
                            style = Stroke(width = CHART_LINE_STROKE, cap = StrokeCap.Round, join = StrokeJoin.Round)
                        )

                        // Dots are drawn in a second pass after the path so they paint over the
                        // line. Their x and y must use the same formula as the path, or the dots
                        // drift off the line.
                        dataPoints.forEachIndexed { i, value ->
                            val x = i * stepX
                            val y = padding + (chartHeight - 2 * padding) * (1f - value / maxVal)
                            drawCircle(
                                color = accentColor,
                                radius = CHART_DOT_RADIUS,
                                center = Offset(x, y)
                            )
                        }
                    }
                }
            )
        }
    }
}
