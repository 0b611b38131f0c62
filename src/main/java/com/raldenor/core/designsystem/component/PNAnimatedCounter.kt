package com.raldenor.core.designsystem.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * RaldeNor Animated Counter
 *
 * Animates a number towards the target value with smooth easing.
 *
 * Animation: 1000ms duration by default, fast start, gentle end
 */
@Composable
fun PNAnimatedCounter(
    targetValue: Int,
    modifier: Modifier = Modifier,
    prefix: String = "",
    suffix: String = "",
    duration: Int = 1000,
    style: TextStyle = MaterialTheme.typography.headlineLarge,
) {
    // A new targetValue during an animation continues from the value shown now. Frames are whole
    // numbers, so small changes step visibly.
    val animatedValue by animateIntAsState(
        targetValue = targetValue,
        animationSpec = tween(
            durationMillis = duration,
            easing = FastOutSlowInEasing
        ),
        label = "counter"
    )

    Text(
        text = "$prefix$animatedValue$suffix",
        modifier = modifier,
        style = style
    )
}

/**
 * PNAnimatedBalance: Animated currency display.
 *
 * Specialized for PNODE balance with:
 * - Smooth count animation
 * - 2 decimal places by default
 * - Gradient text option
 */
@Composable
fun PNAnimatedBalance(
    targetValue: BigDecimal,
    modifier: Modifier = Modifier,
    currency: String = "PNODE",
    decimals: Int = 2,
    duration: Int = 1000,
    style: TextStyle = MaterialTheme.typography.headlineLarge,
    gradientColors: List<Color>? = null,
) {
    // Animate as float for smooth decimal transitions
    val animatedFloat by animateFloatAsState(
        targetValue = targetValue.toFloat(),
        animationSpec = tween(
            durationMillis = duration,
            easing = FastOutSlowInEasing
        ),
        label = "balance"
    )

    // Widening the Float to a Double keeps its binary error, and rounding acts on that. For
    // example, 12.345f becomes 12.34500026… and HALF_UP gives "12.35". While animating, the shown
    // digits come from the Float; once settled, from the exact BigDecimal target.
    val settled = animatedFloat == targetValue.toFloat()
    val formattedValue = (if (settled) targetValue else BigDecimal(animatedFloat.toDouble()))
        .setScale(decimals, RoundingMode.HALF_UP)
        .toPlainString()

    // An empty list is handled like null, so the text keeps the style's own color.
    val textStyle = if (gradientColors != null && gradientColors.isNotEmpty()) {
        style.copy(
            brush = Brush.horizontalGradient(gradientColors)
        )
    } else {
        style
    }

    Text(
        text = "$formattedValue $currency",
        modifier = modifier,
        style = textStyle
    )
}

/**
 * PNAnimatedPercentage: Animated percentage counter.
 */
@Composable
fun PNAnimatedPercentage(
    targetValue: Float,
    modifier: Modifier = Modifier,
    duration: Int = 500,
    style: TextStyle = MaterialTheme.typography.bodyLarge,
) {
    val animatedValue by animateFloatAsState(
        targetValue = targetValue,
        animationSpec = tween(
            durationMillis = duration,
            easing = FastOutSlowInEasing
        ),
        label = "percentage"
    )

    Text(
        text = "${(animatedValue * 100).toInt()}%",
        modifier = modifier,
        style = style
    )
}
