package com.raldenor.core.designsystem.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import java.math.BigDecimal

/**
 * Sparkline of a price series, oldest first, scaled between its own minimum and maximum, with a
 * fading fill under the line. prices and values are two names for the series; prices wins when
 * both are given. Fewer than two points draw nothing.
 */
@Composable
fun PNMiniChart(
    modifier: Modifier = Modifier,
    prices: List<BigDecimal> = emptyList(),
    values: List<BigDecimal> = emptyList(),
    height: Dp = 40.dp,
    strokeWidth: Float = 2f,
    colorLine: Color = LocalPNRedesignColors.current.primaryCyan,
    colorFill: Color = colorLine,
) {
    val points = prices.ifEmpty { values }.map { it.toFloat() }
    Canvas(modifier = modifier.height(height)) {
        if (points.size < 2) return@Canvas
        val min = points.min()
        // A flat series draws along the middle instead of dividing by zero.
        val range = (points.max() - min).takeIf { it > 0f }
        val stepX = size.width / (points.size - 1)
        val offsets = points.mapIndexed { i, v ->
            val y = if (range == null) size.height / 2 else size.height - (v - min) / range * size.height
            Offset(i * stepX, y)
        }
        val line = Path().apply {
            moveTo(offsets.first().x, offsets.first().y)
            offsets.drop(1).forEach { lineTo(it.x, it.y) }
        }
        val fill = Path().apply {
            addPath(line)
            lineTo(offsets.last().x, size.height)
            lineTo(0f, size.height)
            close()
        }
        drawPath(fill, Brush.verticalGradient(listOf(colorFill.copy(alpha = 0.25f), Color.Transparent)))
        drawPath(line, colorLine, style = Stroke(width = strokeWidth.dp.toPx(), cap = StrokeCap.Round))
    }
}
