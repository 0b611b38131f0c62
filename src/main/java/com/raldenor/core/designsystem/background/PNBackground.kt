/*
 * Draws full-screen themed backgrounds behind composable content. PNBackground reads the Material
 * background luminance and hands the same modifier and content to either the dark or the light
 * variant. Both variants fill a Box with a gradient from PNSemanticTheme.colors, stack optional
 * Canvas layers on top and emit content last, so it draws above every decorative layer. The two
 * Modifier extensions paint a single flat color instead of any gradient or overlay.
 */
package com.raldenor.core.designsystem.background

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import com.raldenor.core.designsystem.theme.PNSemanticTheme

@Composable
fun PNBackgroundDark(
    modifier: Modifier = Modifier,
    profile: BackgroundProfile = BackgroundProfile.FlatDark,
    showVignette: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) {
    // Read once per composition; every gradient and overlay below takes its colors from this theme
    // object.
    val colors = PNSemanticTheme.colors

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        colors.canvas,
                        colors.canvasSidebar,
                    ),
                ),
            ),
    ) {
        // The vignette is drawn only for the FlatDark profile, so any other dark profile shows
        // just the vertical gradient even when showVignette is true.
        if (showVignette && profile == BackgroundProfile.FlatDark) {
            Canvas(
                modifier = Modifier.fillMaxSize(),
            ) {
                val centerX = size.width / 2f
                val centerY = size.height / 2f
                // The radius is 0.85 of the longer side, e.g. 0.85 × 2400 = 2040 on a 1080×2400
                // canvas. The gradient fades from clear at the center to a 24% scrim at that
                // radius, and past the radius the last color is kept.
                val radius = maxOf(size.width, size.height).times(0.85f)
                drawRect(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            Color.Transparent,
                            colors.overlayScrim.copy(alpha = 0.24f),
                        ),
                        center = Offset(centerX, centerY),
                        radius = radius,
                    ),
                )
            }
        }

        // Content is emitted after the Canvas layers so the Box stacks it on top of them.
        content()
    }
}

@Composable
fun PNBackgroundLight(
    modifier: Modifier = Modifier,
    profile: BackgroundProfile = BackgroundProfile.LightSoft,
    animated: Boolean = false,
    showMesh: Boolean = true,
    showVignette: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) {
    val colors = PNSemanticTheme.colors
    // The transition is created whether or not animation is on. It cycles its value from 0 to 1
    // over 28 seconds, then back again (Reverse).
    val infiniteTransition = rememberInfiniteTransition(label = "pnBackgroundMesh")
    val animatedOffset by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 28000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "pnBackgroundMeshOffset",
    )

    // With animation off, the blobs stay at the midpoint of their path, e.g. warmX = 0.83w.
    val meshOffset = if (animated) animatedOffset else 0.5f

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                brush = Brush.linearGradient(
                    colors = if (profile == BackgroundProfile.LightSoft) {
                        listOf(
                            colors.canvas,
                            colors.canvasSidebar.copy(alpha = 0.45f),
                            colors.canvas,
                        )
                    } else {
                        listOf(
                            colors.canvas,
                            colors.canvas,
                        )
                    },
                    start = Offset.Zero,
                    end = Offset(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY),
                ),
            ),
    ) {
        // The mesh depends on both LightSoft and showMesh; other light profiles get a flat
        // two-stop canvas gradient and no blobs.
        if (profile == BackgroundProfile.LightSoft && showMesh) {
            Canvas(
                modifier = Modifier.fillMaxSize(),
            ) {
                val w = size.width
                val h = size.height

                // The warm blob drifts right and down by 2% of each dimension as meshOffset goes
                // from 0 to 1. On a 1000px-wide canvas, warmX moves from 820 to 840.
                val warmX = w * (0.82f + meshOffset * 0.02f)
                val warmY = h * (0.10f + meshOffset * 0.02f)
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            colors.accent.copy(alpha = 0.045f),
                            colors.accent.copy(alpha = 0.015f),
                            Color.Transparent,
                        ),
                        center = Offset(warmX, warmY),
                        radius = w * 0.62f,
                    ),
                    radius = w * 0.62f,
                    center = Offset(warmX, warmY),
                )
                // The cool blob moves opposite to the warm one, up and left by 2%, so the two
                // drift apart and back together.
                val coolX = w * (0.20f - meshOffset * 0.02f)
                val coolY = h * (0.85f - meshOffset * 0.02f)
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            colors.surfaceActive.copy(alpha = 0.055f),
                            colors.surfaceActive.copy(alpha = 0.018f),
                            Color.Transparent,
                        ),
                        center = Offset(coolX, coolY),
                        radius = w * 0.52f,
                    ),
                    radius = w * 0.52f,
                    center = Offset(coolX, coolY),
                )
            }
        }

        // Unlike the dark variant, this vignette ignores the profile and is much fainter (6% alpha
        // over a 0.92 radius).
        if (showVignette) {
            Canvas(
                modifier = Modifier.fillMaxSize(),
            ) {
                val centerX = size.width / 2f
                val centerY = size.height / 2f
                val radius = maxOf(size.width, size.height).times(0.92f)
                drawRect(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            Color.Transparent,
                            colors.overlayScrim.copy(alpha = 0.06f),
                        ),
                        center = Offset(centerX, centerY),
                        radius = radius,
                    ),
                )
            }
        }

        content()
    }
}

@Composable
fun PNBackground(
    modifier: Modifier = Modifier,
    animated: Boolean = false,
    darkProfile: BackgroundProfile = BackgroundProfile.FlatDark,
    lightProfile: BackgroundProfile = BackgroundProfile.LightSoft,
    content: @Composable BoxScope.() -> Unit,
) {
    // A background luminance below 0.5 selects the dark variant, e.g. 0.2 goes dark and 0.8 goes
    // light.
    val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f

    if (isDarkTheme) {
        // Only the modifier, profile and content are forwarded, so showVignette and showMesh keep
        // their defaults. The animated flag reaches only the light variant.
        PNBackgroundDark(
            modifier = modifier,
            profile = darkProfile,
            content = content,
        )
    } else {
        PNBackgroundLight(
            modifier = modifier,
            profile = lightProfile,
            animated = animated,
            content = content,
        )
    }
}

/**
 * The color is chosen from the caller's flag and fixed constants, not from PNSemanticTheme, so it
 * does not follow theme color changes.
 */
fun Modifier.pnBackgroundColor(isDarkTheme: Boolean): Modifier = this.background(
    color = if (isDarkTheme) androidx.compose.ui.graphics.Color(0xFF4D575B)
    else androidx.compose.ui.graphics.Color(0xFFF4F6F8),
)

@Composable
fun Modifier.pnBackgroundColorAuto(): Modifier {
    val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f
    val colors = PNSemanticTheme.colors
    // In both dark and light themes the result is the theme's canvas color, with no gradient or
    // overlay.
    return this.background(colors.canvas)
}
