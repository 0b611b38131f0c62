/*
 * Builds a Modifier that paints a sweeping three-stop gradient behind content as a loading
 * placeholder. Inside composed, each use reads the color scheme to choose dark or light colors,
 * then runs an infinite transition sweeping a float from 0 to 1000 every 1200 ms. That value
 * positions a horizontal linear gradient drawn by background, so each modified element animates on
 * its own.
 */
package com.raldenor.core.designsystem.shimmer

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.luminance
import com.raldenor.core.designsystem.theme.ShimmerBase
import com.raldenor.core.designsystem.theme.ShimmerBaseLight
import com.raldenor.core.designsystem.theme.ShimmerHighlight
import com.raldenor.core.designsystem.theme.ShimmerHighlightLight

/**
 * Applies a shimmer loading animation to any composable.
 * Usage: Modifier.shimmerEffect() on placeholder boxes.
 *
 * Adapts to light/dark theme automatically.
 */
fun Modifier.shimmerEffect(): Modifier = composed {
    // A luminance below 0.5 counts as dark, so a near-black background picks ShimmerBase and
    // ShimmerHighlight.
    val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f

    val baseColor = if (isDarkTheme) ShimmerBase else ShimmerBaseLight
    val highlightColor = if (isDarkTheme) ShimmerHighlight else ShimmerHighlightLight

    val transition = rememberInfiniteTransition(label = "shimmer")
    // Restart snaps back to 0 after 1000, so the band only sweeps left to right.
    val translateAnim by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 1200,
                delayMillis = 0,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Restart,
        ),
        label = "shimmerTranslate",
    )

    // Base at both ends makes the highlight a single band fading into base on each side.
    val shimmerColors = listOf(baseColor, highlightColor, baseColor)

    // The band spans 200 px and ends at the animated x; at 500 it runs from 300 to 500, peaking at
    // 400, with base color beyond it.
    val brush = Brush.linearGradient(
        colors = shimmerColors,
        start = Offset(translateAnim - 200f, 0f),
        end = Offset(translateAnim, 0f),
    )

    this.background(brush)
}
