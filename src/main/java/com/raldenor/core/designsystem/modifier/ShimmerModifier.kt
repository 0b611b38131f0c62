/*
 * Three Modifier extensions for loading states, each wrapped in composed so they can remember
 * animation state. When active, the first two choose dark or light shimmer colors from the theme
 * background's luminance unless colors are passed in. They then animate a horizontal offset with
 * an infinite transition and read it inside drawWithContent, so each frame redraws a moving
 * diagonal gradient band.
 */
package com.raldenor.core.designsystem.modifier

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import com.raldenor.core.designsystem.theme.ShimmerBase
import com.raldenor.core.designsystem.theme.ShimmerBaseLight
import com.raldenor.core.designsystem.theme.ShimmerHighlight
import com.raldenor.core.designsystem.theme.ShimmerHighlightLight

fun Modifier.shimmerEffect(
    isLoading: Boolean = true,
    baseColor: Color? = null,
    highlightColor: Color? = null,
    duration: Int = 1200,
): Modifier = composed {
    // When not loading, it returns before any animation is remembered, so content draws with no
    // overlay.
    if (!isLoading) return@composed this

    // A background with luminance below 0.5 counts as dark, so a black background (luminance 0)
    // selects ShimmerBase and ShimmerHighlight.
    val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f
    val effectiveBase = baseColor ?: if (isDarkTheme) ShimmerBase else ShimmerBaseLight
    val effectiveHighlight =
        highlightColor ?: if (isDarkTheme) ShimmerHighlight else ShimmerHighlightLight

    val transition = rememberInfiniteTransition(label = "shimmer")

    // Linear sweep from -300 to 600 over duration milliseconds, then it jumps back and repeats. At
    // -300 the 300-pixel band spans x from -300 to 0, just left of the box. At 600 it spans 600 to
    // 900.
    val offsetX by transition.animateFloat(
        initialValue = -300f,
        targetValue = 600f,
        animationSpec = infiniteRepeatable(
            animation = tween(duration, easing = LinearEasing),
        ),
        label = "shimmerTranslate",
    )

    drawWithContent {
        // Content is drawn first, so the gradient lays a translucent tint over it.
        drawContent()
        // The band runs diagonally from (offsetX, 0) to (offsetX + 300, height).
        drawRect(
            brush = Brush.linearGradient(
                colors = listOf(
                    effectiveBase.copy(alpha = 0.6f),
                    effectiveHighlight.copy(alpha = 0.3f),
                    effectiveBase.copy(alpha = 0.6f),
                ),
                start = Offset(offsetX, 0f),
                end = Offset(offsetX + 300f, size.height),
            ),
        )
    }
}

/**
 * Unlike shimmerEffect, this has no duration parameter, and while loading the content itself is
 * never drawn.
 */
fun Modifier.shimmerPlaceholder(
    isLoading: Boolean = true,
    baseColor: Color? = null,
    highlightColor: Color? = null,
): Modifier = composed {
    if (!isLoading) return@composed this

    val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f
    val effectiveBase = baseColor ?: if (isDarkTheme) ShimmerBase else ShimmerBaseLight
    val effectiveHighlight =
        highlightColor ?: if (isDarkTheme) ShimmerHighlight else ShimmerHighlightLight

    val transition = rememberInfiniteTransition(label = "shimmerPlaceholder")

    val offsetX by transition.animateFloat(
        initialValue = -300f,
        targetValue = 600f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = LinearEasing),
        ),
        label = "shimmerPlaceholderTranslate",
    )

    drawWithContent {
        // A full base-color fill covers the area before the highlight band passes over it.
        drawRect(color = effectiveBase)
        drawRect(
            brush = Brush.linearGradient(
                colors = listOf(
                    Color.Transparent,
                    effectiveHighlight.copy(alpha = 0.4f),
                    Color.Transparent,
                ),
                start = Offset(offsetX, 0f),
                end = Offset(offsetX + 300f, size.height),
            ),
        )
    }
}

fun Modifier.shimmerBorder(
    isActive: Boolean = true,
    colors: List<Color> = listOf(
        Color(0x5996BEAA),
        Color(0xFFC9D6D1),
        Color(0x5996BEAA),
    ),
    borderWidth: Float = 2f,
): Modifier = composed {
    // When inactive, the modifier adds nothing, and it draws no overlay even when active.
    if (!isActive) return@composed this

    drawWithContent {
        drawContent()
    }
}
