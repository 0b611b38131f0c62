/*
 * Draws a spinning circular loading arc in Compose. An infinite transition animates a rotation
 * angle from 0 to 360 degrees each second, and graphicsLayer applies it to the whole Canvas, so
 * the arc is drawn in a fixed position and only its layer turns. The size enum supplies the canvas
 * diameter, and a when-expression picks the matching stroke width. The arc is coloured by a sweep
 * gradient built from palette colours read from LocalPNRedesignColors.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors

/**
 * Circular progress indicator for RaldeNor redesign.
 *
 * Three sizes with matching stroke widths.
 * Spins continuously using a sweep gradient brush.
 */
@Composable
fun PNRedesignLoadingIndicator(
    modifier: Modifier = Modifier,
    size: PNRedesignLoadingSize = PNRedesignLoadingSize.Md,
) {
    val colors = LocalPNRedesignColors.current
    val infiniteTransition = rememberInfiniteTransition(label = "loading")
    // Linear easing with Restart jumps from 360 back to 0, which looks the same on screen, so the
    // spin runs at a constant speed with no visible seam.
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "rotation",
    )

    // The stroke grows more slowly than the diameter: 2dp on 20dp, 3dp on 40dp and 4dp on 64dp.
    val strokeWidth = when (size) {
        PNRedesignLoadingSize.Sm -> 2.dp
        PNRedesignLoadingSize.Md -> 3.dp
        PNRedesignLoadingSize.Lg -> 4.dp
    }

    // Rotation is read only inside the graphicsLayer block, so each frame changes the layer
    // transform and the draw lambda does not read the animated value.
    Canvas(
        modifier = modifier
            .size(size.sizeDp)
            .graphicsLayer { rotationZ = rotation },
    ) {
        val strokePx = strokeWidth.toPx()
        // The inset keeps the stroke inside the canvas. For Md, a 40dp box with a 3dp stroke gives
        // a radius of 18.5dp, and the arc box starts at 1.5dp.
        val radius = (this.size.minDimension - strokePx) / 2f

        // Four evenly spaced stops sit at 0, 120, 240 and 360 degrees, so the 270 degree arc fades
        // in from transparent and ends between tintBright and primaryCyan.
        val gradient = Brush.sweepGradient(
            colors = listOf(
                Color.Transparent,
                colors.tintDeep.copy(alpha = 0.3f),
                colors.tintBright,
                colors.primaryCyan,
            ),
        )

        // Starting at 0 degrees lines the arc's tail up with the transparent start of the gradient
        // and leaves a 90 degree gap.
        drawArc(
            brush = gradient,
            startAngle = 0f,
            sweepAngle = 270f,
            useCenter = false,
            topLeft = Offset(strokePx / 2, strokePx / 2),
            size = Size(radius * 2, radius * 2),
            style = Stroke(width = strokePx, cap = StrokeCap.Round),
        )
    }
}

@Preview
@Composable
private fun PreviewLoadingIndicatorSm() {
    MaterialTheme {
        PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Sm)
    }
}

@Preview
@Composable
private fun PreviewLoadingIndicatorMd() {
    MaterialTheme {
        PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Md)
    }
}

@Preview
@Composable
private fun PreviewLoadingIndicatorLg() {
    MaterialTheme {
        PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Lg)
    }
}

@Preview
@Composable
private fun PreviewLoadingIndicatorAllSizes() {
    MaterialTheme {
        Row {
            PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Sm)
            PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Md)
            PNRedesignLoadingIndicator(size = PNRedesignLoadingSize.Lg)
        }
    }
}
