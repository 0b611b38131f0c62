/*
 * Shows a BigDecimal earnings amount as centered text tinted with the first gradient color.
 * AnimatedEarningsCounter animates a float from zero to the target each time the target changes
 * and reformats it every frame. EarningsText formats the value once, with no animation. Both build
 * a number pattern from decimalPlaces and pass the prefixed and suffixed string to GradientText.
 */
package com.raldenor.feature.referral.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import java.math.BigDecimal

/**
 * Animated earnings counter that counts up from zero to the target value
 */
@Composable
fun AnimatedEarningsCounter(
    targetValue: BigDecimal,
    duration: Int = 1500,
    style: TextStyle = PNRedesignTypography.number,
    prefix: String = "",
    suffix: String = "",
    decimalPlaces: Int = 2,
    gradientColors: List<Color> = LocalPNRedesignColors.current.let { colors ->
        listOf(
            colors.primaryCyan,
            colors.secondaryLime
        )
    },
    modifier: Modifier = Modifier
) {
    // Remembered so the animated value survives recompositions; it starts at 0f.
    val animatedValue = remember { Animatable(0f) }
    
    // Keyed on targetValue, so a new target cancels the running animation; snapTo(0f) makes every
    // change count up from zero instead of from the last shown value.
    LaunchedEffect(targetValue) {
        animatedValue.snapTo(0f)
        animatedValue.animateTo(
            targetValue = targetValue.toFloat(),
            animationSpec = tween(
                durationMillis = duration,
                easing = FastOutSlowInEasing
            )
        )
    }
    
    // decimalPlaces 2 gives "#,##0.00" and 0 gives "#,##0"; any value of 0 or below leaves out the
    // fraction part.
    val formatter = rememberUsDecimalFormat(
        "#,##0" + if (decimalPlaces > 0) "." + "0".repeat(decimalPlaces) else ""
    )
    // animatedValue.value is a key, so the string is rebuilt on every animation frame.
    val displayText = remember(animatedValue.value, prefix, suffix) {
        "$prefix${formatter.format(animatedValue.value)}$suffix"
    }
    
    Box(modifier = modifier) {
        // The caller's modifier goes on the Box, and GradientText keeps its default.
        GradientText(
            text = displayText,
            style = style,
            gradientColors = gradientColors
        )
    }
}

/**
 * Text colored with the first of the gradient colors, falling back to the style's color
 */
@Composable
private fun GradientText(
    text: String,
    style: TextStyle,
    gradientColors: List<Color>,
    modifier: Modifier = Modifier
) {
    // Only the first color is used; an empty list falls back to the style's own color.
    val textColor = if (gradientColors.isNotEmpty()) gradientColors.first() else style.color
    
    Text(
        text = text,
        style = style.copy(color = textColor),
        modifier = modifier,
        textAlign = TextAlign.Center
    )
}

/**
 * Static earnings display (no animation)
 */
@Composable
fun EarningsText(
    value: BigDecimal,
    style: TextStyle = PNRedesignTypography.number,
    prefix: String = "",
    suffix: String = "",
    decimalPlaces: Int = 2,
    gradientColors: List<Color> = LocalPNRedesignColors.current.let { colors ->
        listOf(
            colors.primaryCyan,
            colors.secondaryLime
        )
    },
    modifier: Modifier = Modifier
) {
    // Formats the BigDecimal directly, without the Float conversion the animated counter uses.
    val formatter = rememberUsDecimalFormat(
        "#,##0" + if (decimalPlaces > 0) "." + "0".repeat(decimalPlaces) else ""
    )
    val displayText = "$prefix${formatter.format(value)}$suffix"
    
    GradientText(
        text = displayText,
        style = style,
        gradientColors = gradientColors,
        modifier = modifier
    )
}
