package com.raldenor.core.designsystem.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.raldenor.core.designsystem.component.redesign.PNRedesignSlider

/**
 * PNRedesignSlider over an arbitrary range: the value is mapped to 0..1 for the slider and back
 * for onValueChange. An empty range pins the thumb at the start.
 */
@Composable
fun PNGradientSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    enabled: Boolean = true,
) {
    val span = valueRange.endInclusive - valueRange.start
    PNRedesignSlider(
        value = if (span > 0f) (value - valueRange.start) / span else 0f,
        onValueChange = { onValueChange(valueRange.start + it * span) },
        modifier = modifier,
        enabled = enabled,
    )
}

/** PNGradientSlider with a content description for accessibility. */
@Composable
fun PNSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    contentDescription: String? = null,
    enabled: Boolean = true,
) {
    PNGradientSlider(
        value = value,
        onValueChange = onValueChange,
        modifier = if (contentDescription != null) modifier.semantics { this.contentDescription = contentDescription } else modifier,
        valueRange = valueRange,
        enabled = enabled,
    )
}
