/*
 * Four composables each start an endless Compose transition and return its current float, which
 * the caller reads as it changes. Pulse and glow use FastOutSlowIn easing in reverse mode, so the
 * value swings back and forth between its bounds. Shimmer and rotation use linear easing in
 * restart mode, so the value jumps back to its start each cycle.
 */
package com.raldenor.core.designsystem.animation

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue

/**
 * Alpha moves from minAlpha to maxAlpha in duration ms and then back, so one full blink takes
 * twice duration: 2000 ms with the defaults.
 */
@Composable
fun rememberPulseAnimation(
    minAlpha: Float = 0.4f,
    maxAlpha: Float = 1.0f,
    duration: Int = 1000,
): Float {
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    val alpha by infiniteTransition.animateFloat(
        initialValue = minAlpha,
        targetValue = maxAlpha,
        animationSpec = infiniteRepeatable(
            animation = tween(duration, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "pulseAlpha",
    )
    return alpha
}

/**
 * Uses the same reversing pattern as the pulse, so elevation goes from 4 to 12 and back over 4000
 * ms by default.
 */
@Composable
fun rememberGlowPulse(
    minElevation: Float = 4f,
    maxElevation: Float = 12f,
    duration: Int = 2000,
): Float {
    val infiniteTransition = rememberInfiniteTransition(label = "glowPulse")
    val elevation by infiniteTransition.animateFloat(
        initialValue = minElevation,
        targetValue = maxElevation,
        animationSpec = infiniteRepeatable(
            animation = tween(duration, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "glowElevation",
    )
    return elevation
}

/**
 * Travels from -width to 2 * width, a span of three widths; with width 100 the offset runs from
 * -100 to 200 in 1200 ms, then jumps back to -100.
 */
@Composable
fun rememberShimmerTranslation(
    width: Float,
    duration: Int = 1200,
): Float {
    val infiniteTransition = rememberInfiniteTransition(label = "shimmer")
    val translateX by infiniteTransition.animateFloat(
        initialValue = -width,
        targetValue = width * 2,
        animationSpec = infiniteRepeatable(
            animation = tween(duration, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "shimmerX",
    )
    return translateX
}

/**
 * Restarting from 360 to 0 shows no jump, since both angles point the same way.
 */
@Composable
fun rememberRotationAnimation(
    duration: Int = 1000,
): Float {
    val infiniteTransition = rememberInfiniteTransition(label = "rotation")
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(duration, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "rotationDegrees",
    )
    return rotation
}
