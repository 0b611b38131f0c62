package com.raldenor.core.designsystem.component

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.theme.GradientCyanEnd
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNErrorDark
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.designsystem.theme.PNSuccessDark
import com.raldenor.core.designsystem.theme.PNWarningDark
import com.raldenor.core.designsystem.theme.ResourceHighDark
import com.raldenor.core.designsystem.theme.ResourceHighLight
import com.raldenor.core.designsystem.theme.ResourceLowDark
import com.raldenor.core.designsystem.theme.ResourceLowLight
import com.raldenor.core.designsystem.theme.ResourceMediumDark
import com.raldenor.core.designsystem.theme.ResourceMediumLight
import com.raldenor.core.designsystem.theme.ResourceTextHighLight
import com.raldenor.core.designsystem.theme.ResourceTextLowLight
import com.raldenor.core.designsystem.theme.ResourceTextMediumLight
import com.raldenor.core.designsystem.theme.ResourceTrackDark
import com.raldenor.core.designsystem.theme.ResourceTrackLight

// ============================================================
// PN REDESIGN PROGRESS BAR
// Enhanced progress bars with gradients, glow effects, and pulse animations
// ============================================================

/**
 * Progress bar component with advanced effects.
 * 
 * Features:
 * - Gradient or solid fill with animation
 * - Glow effects
 * - Pulse effect at 100%
 * - Percentage display option
 *
 * @param progress Progress value from 0.0 to 1.0
 * @param modifier Modifier for the component
 * @param style Progress bar fill style
 * @param showPercentage Whether to show percentage text
 * @param animated Whether to animate progress changes
 * @param height Bar height
 * @param trackColor Custom track (background) color
 * @param gradientColors Custom gradient colors for fill
 * @param useHealthColors Whether to use dynamic health colors based on value
 * @param showGlow Whether to show glow effect
 * @param pulseOnComplete Whether to pulse when reaching 100%
 */
@Composable
fun PNProgressBar(
    progress: Float,
    modifier: Modifier = Modifier,
    style: ProgressStyle = ProgressStyle.LinearGradient,
    showPercentage: Boolean = false,
    animated: Boolean = true,
    height: Dp = 8.dp,
    trackColor: Color = Color.Unspecified,
    gradientColors: List<Color> = emptyList(),
    useHealthColors: Boolean = false,
    showGlow: Boolean = false,
    pulseOnComplete: Boolean = false
) {
    val colors = LocalPNRedesignColors.current
    
    // Default gradient colors
    val effectiveGradientColors = gradientColors.ifEmpty {
        listOf(colors.primaryCyan, GradientCyanEnd)
    }
    
    // Track color fallback
    val actualTrackColor = if (trackColor == Color.Unspecified) {
        // Color.Unspecified acts as the "no custom color" marker, so any other value, including
        // transparent, is used as given.
        MaterialTheme.colorScheme.surfaceVariant
    } else {
        trackColor
    }
    
    // Coerce progress to valid range
    val coercedProgress = progress.coerceIn(0f, 1f)
    
    // Animated progress value
    val animatedProgress by animateFloatAsState(
        targetValue = coercedProgress,
        animationSpec = if (animated) {
            tween(durationMillis = 300, easing = FastOutSlowInEasing)
        } else {
            // A 0ms tween makes the value jump straight to the target while still going through
            // the animation state.
            tween(durationMillis = 0)
        },
        label = "progressAnimation"
    )
    
    // Health-based colors for dynamic progress
    val healthColor by animateColorAsState(
        targetValue = when {
            // The thresholds read the animated value, so the color shifts while the bar is still
            // moving. These Dark variants are used whatever the theme.
            animatedProgress < 0.3f -> PNErrorDark
            animatedProgress < 0.7f -> PNWarningDark
            else -> PNSuccessDark
        },
        animationSpec = tween(500),
        label = "healthColor"
    )
    
    // Pulse animation
    val infiniteTransition = rememberInfiniteTransition(label = "pulseTransition")
    // Alpha moves 0.3 → 0.7 over 1000ms and back, a 2s cycle. It is read only when showPulseEffect
    // is true.
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 0.7f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseAlpha"
    )
    
    // Effective colors based on health mode
    val effectiveColors = if (useHealthColors) {
        // The health color is listed twice so the gradient brushes below always receive two stops,
        // even though the fill looks solid.
        listOf(healthColor, healthColor)
    } else {
        effectiveGradientColors
    }
    
    // first() cannot throw, because effectiveColors is either the non-empty default or the two
    // health entries.
    val primaryColor = effectiveColors.first()
    
    // This compares the animated value, so the pulse begins only once the animation has settled at
    // 1. Coercion keeps the value from going past 1.
    val isComplete = animatedProgress >= 1f
    val showPulseEffect = pulseOnComplete && isComplete
    
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
        ) {
            // A corner radius of half the height gives pill-shaped ends on both the track and the
            // fill.
            val cornerRadius = CornerRadius(height.toPx() / 2, height.toPx() / 2)
            
            // Draw track background
            drawRoundRect(
                color = actualTrackColor,
                size = size,
                cornerRadius = cornerRadius
            )
            
            // Draw progress fill
            val progressWidth = size.width * animatedProgress
            // At zero progress only the track is drawn, so no glow or fill sliver appears at the
            // left edge.
            if (progressWidth > 0f) {
                // Draw glow effect (behind progress fill)
                if (showGlow) {
                    // The static glow is 0.4. After the 0.3 and 0.5 multipliers below, the outer
                    // ring is 0.12 and the inner ring 0.2. While pulsing, the outer ring ranges
                    // 0.09–0.21.
                    val glowColor = if (showPulseEffect) {
                        primaryColor.copy(alpha = pulseAlpha)
                    } else {
                        primaryColor.copy(alpha = 0.4f)
                    }
                    
                    // Outer glow
                    drawRoundRect(
                        color = glowColor.copy(alpha = glowColor.alpha * 0.3f),
                        topLeft = Offset(-4.dp.toPx(), -4.dp.toPx()),
                        size = androidx.compose.ui.geometry.Size(
                            progressWidth + 8.dp.toPx(),
                            size.height + 8.dp.toPx()
                        ),
                        cornerRadius = CornerRadius((height.toPx() + 8.dp.toPx()) / 2)
                    )
                    
                    // Inner glow
                    drawRoundRect(
                        color = glowColor.copy(alpha = glowColor.alpha * 0.5f),
                        topLeft = Offset(-2.dp.toPx(), -2.dp.toPx()),
                        size = androidx.compose.ui.geometry.Size(
                            progressWidth + 4.dp.toPx(),
                            size.height + 4.dp.toPx()
                        ),
                        cornerRadius = CornerRadius((height.toPx() + 4.dp.toPx()) / 2)
                    )
                }
                
                // Fill
                when (style) {
                    // CircularGradient is drawn here exactly like LinearGradient. Linear and Circular
                    // reach the solid branch.
                    ProgressStyle.LinearGradient,
                    ProgressStyle.CircularGradient -> {
                        // Draw gradient fill
                        drawRoundRect(
                            brush = Brush.horizontalGradient(
                                colors = effectiveColors,
                                startX = 0f,
                                endX = progressWidth
                            ),
                            topLeft = Offset.Zero,
                            size = androidx.compose.ui.geometry.Size(progressWidth, size.height),
                            cornerRadius = cornerRadius
                        )
                    }
                    else -> {
                        // Solid fill
                        drawRoundRect(
                            color = primaryColor,
                            topLeft = Offset.Zero,
                            size = androidx.compose.ui.geometry.Size(progressWidth, size.height),
                            cornerRadius = cornerRadius
                        )
                    }
                }
                
                // Highlight effect on complete
                if (showPulseEffect) {
                    // This translucent white layer is drawn over the fill, and its alpha follows
                    // the pulse (0.09–0.21).
                    drawRoundRect(
                        color = Color.White.copy(alpha = pulseAlpha * 0.3f),
                        topLeft = Offset.Zero,
                        size = androidx.compose.ui.geometry.Size(progressWidth, size.height),
                        cornerRadius = cornerRadius
                    )
                }
            }
        }
        
        // Percentage text
        if (showPercentage) {
            // The text is aligned to the end of the Box and overlaps the right end of the bar
            // instead of sitting beside it.
            Text(
                text = "${(animatedProgress * 100).toInt()}%",
                modifier = Modifier.align(Alignment.CenterEnd),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * Circular progress indicator with gradient and effects.
 *
 * @param progress Progress value from 0.0 to 1.0
 * @param modifier Modifier for the component
 * @param size Circle diameter
 * @param strokeWidth Arc stroke width
 * @param showPercentage Whether to center percentage text
 * @param animated Whether to animate progress changes
 * @param trackColor Custom track color
 * @param gradientColors Custom gradient colors
 * @param useHealthColors Whether to use dynamic health colors
 * @param showGlow Whether to show glow effect
 * @param pulseOnComplete Whether to pulse when reaching 100%
 */
@Composable
fun PNCircularProgress(
    progress: Float,
    modifier: Modifier = Modifier,
    size: Dp = 80.dp,
    strokeWidth: Dp = 8.dp,
    showPercentage: Boolean = true,
    animated: Boolean = true,
    trackColor: Color = Color.Unspecified,
    gradientColors: List<Color> = emptyList(),
    useHealthColors: Boolean = false,
    showGlow: Boolean = false,
    pulseOnComplete: Boolean = false
) {
    val colors = LocalPNRedesignColors.current
    // Semantic colors are used only for the centered percentage text.
    val semanticColors = PNSemanticTheme.colors
    
    val effectiveGradientColors = gradientColors.ifEmpty {
        listOf(colors.primaryCyan, GradientCyanEnd)
    }
    
    val actualTrackColor = if (trackColor == Color.Unspecified) {
        MaterialTheme.colorScheme.surfaceVariant
    } else {
        trackColor
    }
    
    val coercedProgress = progress.coerceIn(0f, 1f)
    
    val animatedProgress by animateFloatAsState(
        targetValue = coercedProgress,
        animationSpec = if (animated) {
            tween(durationMillis = 300, easing = FastOutSlowInEasing)
        } else {
            tween(durationMillis = 0)
        },
        label = "circularProgressAnimation"
    )
    
    // Health-based color calculation
    val healthColor by animateColorAsState(
        targetValue = when {
            animatedProgress < 0.3f -> PNErrorDark
            animatedProgress < 0.7f -> PNWarningDark
            else -> PNSuccessDark
        },
        animationSpec = tween(500),
        label = "circularHealthColor"
    )
    
    // Pulse animation
    val infiniteTransition = rememberInfiniteTransition(label = "circularPulseTransition")
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 0.7f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Reverse
        ),
        label = "circularPulseAlpha"
    )
    
    val effectiveColors = if (useHealthColors) {
        listOf(healthColor, healthColor)
    } else {
        effectiveGradientColors
    }
    
    val primaryColor = effectiveColors.first()
    
    val isComplete = animatedProgress >= 1f
    val showPulseEffect = pulseOnComplete && isComplete
    
    Box(
        modifier = modifier.size(size),
        contentAlignment = Alignment.Center
    ) {
        Canvas(
            modifier = Modifier.size(size)
        ) {
            val strokeWidthPx = strokeWidth.toPx()
            // Subtracting the stroke width keeps the whole stroke inside the canvas. With the
            // defaults (80dp, 8dp stroke) the radius is 36dp and the stroke's outer edge sits
            // exactly at 40dp.
            val radius = (this.size.minDimension - strokeWidthPx) / 2
            val center = Offset(this.size.width / 2, this.size.height / 2)
            
            // Glow effect behind progress arc
            if (showGlow && animatedProgress > 0f) {
                // Glow alpha is 0.4 when static, or 0.3–0.7 while pulsing. The rings use 30% and
                // 50% of it, giving 0.12 and 0.2 when static.
                val glowAlpha = if (showPulseEffect) pulseAlpha else 0.4f
                
                // Outer glow
                drawCircle(
                    color = primaryColor.copy(alpha = glowAlpha * 0.3f),
                    radius = radius + 6.dp.toPx(),
                    center = center,
                    style = Stroke(width = strokeWidthPx + 8.dp.toPx())
                )
                
                // Inner glow
                drawCircle(
                    color = primaryColor.copy(alpha = glowAlpha * 0.5f),
                    radius = radius + 3.dp.toPx(),
                    center = center,
                    style = Stroke(width = strokeWidthPx + 4.dp.toPx())
                )
            }
            
            // Track circle
            drawCircle(
                color = actualTrackColor,
                radius = radius,
                center = center,
                style = Stroke(width = strokeWidthPx, cap = StrokeCap.Round)
            )
            
            // Progress arc with gradient
            val sweepAngle = animatedProgress * 360f
            // The first color is appended again so the sweep gradient ends on the color it starts
            // with, leaving no hard color edge where it wraps around. With health colors this
            // becomes three equal stops.
            if (sweepAngle > 0f) {
                // Draw progress arc
                drawArc(
                    brush = Brush.sweepGradient(
                        colors = effectiveColors + effectiveColors.first(),
                        center = center
                    ),
                    startAngle = -90f,
                    sweepAngle = sweepAngle,
                    useCenter = false,
                    topLeft = Offset(strokeWidthPx / 2, strokeWidthPx / 2),
                    size = androidx.compose.ui.geometry.Size(
                        width = this.size.width - strokeWidthPx,
                        height = this.size.height - strokeWidthPx
                    ),
                    style = Stroke(width = strokeWidthPx, cap = StrokeCap.Round)
                )
                
                // Highlight effect on complete
                if (showPulseEffect) {
                    // This uses the same geometry as the progress arc, so the white overlay covers
                    // exactly the filled part.
                    drawArc(
                        color = Color.White.copy(alpha = pulseAlpha * 0.3f),
                        startAngle = -90f,
                        sweepAngle = sweepAngle,
                        useCenter = false,
                        topLeft = Offset(strokeWidthPx / 2, strokeWidthPx / 2),
                        size = androidx.compose.ui.geometry.Size(
                            width = this.size.width - strokeWidthPx,
                            height = this.size.height - strokeWidthPx
                        ),
                        style = Stroke(width = strokeWidthPx, cap = StrokeCap.Round)
                    )
                }
            }
        }
        
        if (showPercentage) {
            // The text is centered over the ring. The shadow from progressOverlayStyle keeps it
            // legible against the arc colors.
            Text(
                text = "${(animatedProgress * 100).toInt()}%",
                color = semanticColors.textPrimary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium.progressOverlayStyle()
            )
        }
    }
}

/**
 * Adds a soft drop shadow so the overlay text stays readable on the ring.
 */
private fun TextStyle.progressOverlayStyle(): TextStyle = copy(
    shadow = Shadow(
        color = Color.Black.copy(alpha = 0.18f),
        offset = Offset(0f, 1.5f),
        blurRadius = 4f
    )
)

/**
 * Small circular progress for inline use.
 *
 * @param progress Progress value from 0.0 to 1.0
 * @param modifier Modifier for the component
 * @param size Circle diameter
 * @param strokeWidth Arc stroke width
 * @param gradientColors Custom gradient colors
 * @param useHealthColors Whether to use dynamic health colors
 * @param showGlow Whether to show glow effect
 */
@Composable
fun PNMiniProgress(
    progress: Float,
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
    strokeWidth: Dp = 3.dp,
    gradientColors: List<Color> = emptyList(),
    useHealthColors: Boolean = false,
    showGlow: Boolean = false
) {
    // The mini variant always hides the percentage, never pulses and uses the default track.
    // Animation stays on through PNCircularProgress's default.
    PNCircularProgress(
        progress = progress,
        modifier = modifier,
        size = size,
        strokeWidth = strokeWidth,
        showPercentage = false,
        trackColor = Color.Unspecified,
        gradientColors = gradientColors,
        useHealthColors = useHealthColors,
        showGlow = showGlow,
        pulseOnComplete = false
    )
}

// ============================================================
// PN RESOURCE BAR
// Enhanced resource monitoring bars with color transitions
// ============================================================

/**
 * Resource progress bar with color transitions.
 * 
 * Features:
 * - Color transition based on percentage:
 *   - 0-50%: low usage
 *   - 50-80%: medium usage
 *   - 80-100%: high usage
 * - Smooth animations
 * - Glow effects
 * - Dark/Light theme adaptation
 *
 * @param progress Progress value from 0.0 to 1.0
 * @param modifier Modifier for the component
 * @param height Bar height
 * @param showGlow Whether to show glow effect
 * @param animated Whether to animate progress changes
 */
@Composable
fun PNResourceBar(
    progress: Float,
    modifier: Modifier = Modifier,
    height: Dp = 10.dp,
    showGlow: Boolean = true,
    animated: Boolean = true
) {
    // Dark mode is inferred from the background's luminance rather than the system setting, so a
    // dark custom theme counts as dark.
    val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f
    
    // Coerce progress to valid range
    val coercedProgress = progress.coerceIn(0f, 1f)
    
    // Animated progress value
    val animatedProgress by animateFloatAsState(
        targetValue = coercedProgress,
        animationSpec = if (animated) {
            tween(durationMillis = 400, easing = FastOutSlowInEasing)
        } else {
            tween(durationMillis = 0)
        },
        label = "resourceProgressAnimation"
    )
    
    // Resource-specific color based on percentage
    val resourceColor by animateColorAsState(
        targetValue = when {
            // These bands (below 0.5, below 0.8, otherwise) must stay in step with
            // getResourceTextColor so the value text matches the bar color.
            animatedProgress < 0.5f -> {
                if (isDarkTheme) ResourceLowDark else ResourceLowLight
            }
            animatedProgress < 0.8f -> {
                if (isDarkTheme) ResourceMediumDark else ResourceMediumLight
            }
            else -> {
                if (isDarkTheme) ResourceHighDark else ResourceHighLight
            }
        },
        animationSpec = tween(500),
        label = "resourceColor"
    )
    
    // Track color
    val trackColor = if (isDarkTheme) ResourceTrackDark else ResourceTrackLight
    
    // Glow alpha
    val glowAlpha = if (animatedProgress < 0.5f || animatedProgress < 0.8f) {
        // This branch applies to any value below 0.8. Values at 0.8 and above get 0.45, matching
        // the high-usage color band.
        0.35f  // Standard glow
    } else {
        0.45f  // Stronger glow for high usage
    }
    
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
        ) {
            val cornerRadius = CornerRadius(height.toPx() / 2, height.toPx() / 2)
            
            // Draw track background
            drawRoundRect(
                color = trackColor,
                size = size,
                cornerRadius = cornerRadius
            )
            
            // Draw progress fill with gradient
            val progressWidth = size.width * animatedProgress
            if (progressWidth > 0f) {
                // Draw glow effect (behind progress fill)
                if (showGlow) {
                    // This replaces resourceColor's own alpha. With the 0.4 and 0.6 multipliers,
                    // standard glow gives 0.14 and 0.21, and high usage gives 0.18 and 0.27.
                    val glowColor = resourceColor.copy(alpha = glowAlpha)
                    
                    // Outer glow
                    drawRoundRect(
                        color = glowColor.copy(alpha = glowColor.alpha * 0.4f),
                        topLeft = Offset(-3.dp.toPx(), -3.dp.toPx()),
                        size = androidx.compose.ui.geometry.Size(
                            progressWidth + 6.dp.toPx(),
                            size.height + 6.dp.toPx()
                        ),
                        cornerRadius = CornerRadius((height.toPx() + 6.dp.toPx()) / 2)
                    )
                    
                    // Inner glow
                    drawRoundRect(
                        color = glowColor.copy(alpha = glowColor.alpha * 0.6f),
                        topLeft = Offset(-1.5.dp.toPx(), -1.5.dp.toPx()),
                        size = androidx.compose.ui.geometry.Size(
                            progressWidth + 3.dp.toPx(),
                            size.height + 3.dp.toPx()
                        ),
                        cornerRadius = CornerRadius((height.toPx() + 3.dp.toPx()) / 2)
                    )
                }
                
                // Gradient fill from resource color to lighter shade
                drawRoundRect(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            resourceColor,
                            resourceColor.copy(alpha = 0.85f)
                        ),
                        startX = 0f,
                        endX = progressWidth
                    ),
                    topLeft = Offset.Zero,
                    size = androidx.compose.ui.geometry.Size(progressWidth, size.height),
                    cornerRadius = cornerRadius
                )
            }
        }
    }
}

/**
 * Get the text color for resource value based on progress percentage.
 *
 * @param progress Progress value from 0.0 to 1.0
 * @param isDarkTheme Whether dark theme is active
 * @return Appropriate theme-adaptive color
 */
@Composable
fun getResourceTextColor(
    progress: Float,
    isDarkTheme: Boolean = MaterialTheme.colorScheme.background.luminance() < 0.5f
): Color {
    return when {
        // The raw progress is compared without clamping, so negative values fall into the low band
        // and values above 1 into the high band. Dark theme reuses the bar colors, while light
        // theme uses separate text shades.
        progress < 0.5f -> if (isDarkTheme) ResourceLowDark else ResourceTextLowLight
        progress < 0.8f -> if (isDarkTheme) ResourceMediumDark else ResourceTextMediumLight
        else -> if (isDarkTheme) ResourceHighDark else ResourceTextHighLight
    }
}
