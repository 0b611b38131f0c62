package com.raldenor.core.designsystem.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import kotlin.math.cos
import kotlin.math.sin

/**
 * Indeterminate loading indicator. Simple is the Material spinner; Gradient is a spinning
 * gradient arc; PulseGlow adds a breathing glow behind that arc; Orbital circles a dot around a
 * faint ring.
 */
@Composable
fun PNLoadingIndicator(
    modifier: Modifier = Modifier,
    size: Dp = 48.dp,
    style: LoadingStyle = LoadingStyle.PulseGlow,
) {
    val colors = LocalPNRedesignColors.current
    if (style == LoadingStyle.Simple) {
        CircularProgressIndicator(modifier = modifier.size(size), color = colors.primaryCyan, strokeWidth = 3.dp)
        return
    }
    val transition = rememberInfiniteTransition(label = "pnLoading")
    val rotation by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(1000, easing = LinearEasing), RepeatMode.Restart),
        label = "pnLoadingRotation",
    )
    val pulse by transition.animateFloat(
        initialValue = 0.15f,
        targetValue = 0.45f,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse),
        label = "pnLoadingPulse",
    )
    Canvas(
        modifier = modifier
            .size(size)
            .semantics { progressBarRangeInfo = ProgressBarRangeInfo.Indeterminate },
    ) {
        val stroke = (this.size.minDimension / 12f).coerceAtLeast(2.dp.toPx())
        val radius = (this.size.minDimension - stroke) / 2f
        when (style) {
            LoadingStyle.Orbital -> {
                drawCircle(colors.primaryCyan.copy(alpha = 0.2f), radius, style = Stroke(stroke / 2))
                val angle = Math.toRadians(rotation.toDouble())
                drawCircle(
                    colors.primaryCyan,
                    radius = stroke,
                    center = center + Offset((cos(angle) * radius).toFloat(), (sin(angle) * radius).toFloat()),
                )
            }
            else -> {
                if (style == LoadingStyle.PulseGlow) {
                    drawCircle(colors.primaryCyan.copy(alpha = pulse), radius = radius * 0.8f)
                }
                rotate(rotation) {
                    drawArc(
                        brush = Brush.sweepGradient(listOf(Color.Transparent, colors.tintBright, colors.primaryCyan)),
                        startAngle = 0f,
                        sweepAngle = 270f,
                        useCenter = false,
                        topLeft = Offset(stroke / 2, stroke / 2),
                        size = Size(radius * 2, radius * 2),
                        style = Stroke(width = stroke, cap = StrokeCap.Round),
                    )
                }
            }
        }
    }
}
