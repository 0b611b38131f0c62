package com.raldenor.core.designsystem.component

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.TextSecondary

/**
 * An animated icon that changes color based on active state.
 *
 * Provides smooth color transitions when switching between active and inactive states.
 *
 * @param icon The image vector to display
 * @param contentDescription Accessibility description
 * @param modifier Modifier for customization
 * @param isActive Whether the icon is in active state
 * @param size The size of the icon
 * @param activeColor Color when active (defaults to primary cyan)
 * @param inactiveColor Color when inactive (defaults to secondary text)
 *
 * ## Usage
 * ```kotlin
 * PNAnimatedIcon(
 *     icon = Icons.Default.Home,
 *     contentDescription = "Home",
 *     isActive = selectedTab == Tab.Home
 * )
 * ```
 */
@Composable
fun PNAnimatedIcon(
    icon: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    isActive: Boolean = false,
    size: Dp = 24.dp,
    activeColor: Color = Color.Unspecified,
    inactiveColor: Color = TextSecondary
) {
    val colors = LocalPNRedesignColors.current
    // Color.Unspecified means "use the theme's primaryCyan". Any other value, including
    // Color.Transparent, is used as passed.
    val effectiveActiveColor = if (activeColor == Color.Unspecified) {
        colors.primaryCyan
    } else {
        activeColor
    }

    // If isActive flips during the 300 ms tween, the color retargets from wherever it currently is
    // rather than jumping.
    val color by animateColorAsState(
        targetValue = if (isActive) effectiveActiveColor else inactiveColor,
        animationSpec = tween(300),
        label = "iconColor"
    )

    // The spring is underdamped, so the scale briefly overshoots past 1.1 (or dips under 1) before
    // settling.
    val scale by animateFloatAsState(
        targetValue = if (isActive) 1.1f else 1f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessLow
        ),
        label = "iconScale"
    )

    Icon(
        imageVector = icon,
        contentDescription = contentDescription,
        modifier = modifier
            .size(size)
            .scale(scale),
        tint = color
    )
}

/**
 * A pulsing icon that scales and fades continuously.
 *
 * Useful for indicating active/syncing states or drawing attention.
 *
 * @param icon The image vector to display
 * @param contentDescription Accessibility description
 * @param modifier Modifier for customization
 * @param size The size of the icon
 * @param color The color of the icon
 * @param pulseDuration Duration of one pulse cycle
 *
 * ## Usage
 * ```kotlin
 * PNPulsingIcon(
 *     icon = Icons.Default.Sync,
 *     contentDescription = "Syncing..."
 * )
 * ```
 */
@Composable
fun PNPulsingIcon(
    icon: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
    color: Color = Color.Unspecified,
    pulseDuration: Int = 1000
) {
    val colors = LocalPNRedesignColors.current
    // Same sentinel as PNAnimatedIcon: Unspecified falls back to primaryCyan.
    val effectiveColor = if (color == Color.Unspecified) {
        colors.primaryCyan
    } else {
        color
    }

    val infiniteTransition = rememberInfiniteTransition(label = "pulse")

    val scale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.2f,
        animationSpec = infiniteRepeatable(
            animation = tween(pulseDuration / 2, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseScale"
    )

    // Uses the same half-duration as scale, so the icon is faintest (0.7) exactly when it is
    // largest (1.2).
    val alpha by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 0.7f,
        animationSpec = infiniteRepeatable(
            animation = tween(pulseDuration / 2),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseAlpha"
    )

    Icon(
        imageVector = icon,
        contentDescription = contentDescription,
        modifier = modifier
            .size(size)
            .scale(scale),
        tint = effectiveColor.copy(alpha = alpha)
    )
}

/**
 * A rotating icon for loading/syncing states.
 *
 * @param icon The image vector to display
 * @param contentDescription Accessibility description
 * @param modifier Modifier for customization
 * @param size The size of the icon
 * @param color The color of the icon
 * @param rotationDuration Duration of one full rotation
 * @param isRotating Whether the icon should be rotating
 *
 * ## Usage
 * ```kotlin
 * PNRotatingIcon(
 *     icon = Icons.Default.Refresh,
 *     contentDescription = "Loading",
 *     isRotating = isLoading
 * )
 * ```
 */
@Composable
fun PNRotatingIcon(
    icon: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
    color: Color = Color.Unspecified,
    rotationDuration: Int = 1000,
    isRotating: Boolean = true
) {
    val colors = LocalPNRedesignColors.current
    val effectiveColor = if (color == Color.Unspecified) {
        colors.primaryCyan
    } else {
        color
    }

    val infiniteTransition = rememberInfiniteTransition(label = "rotation")

    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = if (isRotating) 360f else 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(rotationDuration, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "rotationAngle"
    )

    Icon(
        imageVector = icon,
        contentDescription = contentDescription,
        modifier = modifier
            .size(size)
            .graphicsLayer {
                // When not rotating, the angle is forced to 0 here, so the icon sits upright at
                // once instead of following the transition's value after isRotating turns false.
                rotationZ = if (isRotating) rotation else 0f
            },
        tint = effectiveColor
    )
}

/**
 * A bouncing icon for attention-grabbing animations.
 *
 * @param icon The image vector to display
 * @param contentDescription Accessibility description
 * @param modifier Modifier for customization
 * @param size The size of the icon
 * @param color The color of the icon
 * @param isBouncing Whether the icon should be bouncing
 *
 * ## Usage
 * ```kotlin
 * PNBouncingIcon(
 *     icon = Icons.Default.ArrowDownward,
 *     contentDescription = "New message",
 *     isBouncing = hasNewMessage
 * )
 * ```
 */
@Composable
fun PNBouncingIcon(
    icon: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
    color: Color = Color.Unspecified,
    isBouncing: Boolean = false
) {
    val colors = LocalPNRedesignColors.current
    val effectiveColor = if (color == Color.Unspecified) {
        colors.primaryCyan
    } else {
        color
    }

    // The scale animates only when isBouncing changes, not in a loop. The high-bounce spring
    // overshoots past 1.3 (over 31.2dp drawn for 24dp) before settling.
    val scale by animateFloatAsState(
        targetValue = if (isBouncing) 1.3f else 1f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioHighBouncy,
            stiffness = Spring.StiffnessMedium
        ),
        label = "bounceScale"
    )

    Icon(
        imageVector = icon,
        contentDescription = contentDescription,
        modifier = modifier
            .size(size)
            .scale(scale),
        tint = effectiveColor
    )
}
