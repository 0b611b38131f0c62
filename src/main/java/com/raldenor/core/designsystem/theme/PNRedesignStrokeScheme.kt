/*
 * Bundles outline brushes, including a reversed basic one, with outer and inner stroke widths.
 */
package com.raldenor.core.designsystem.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Every brush must be passed in; only the two widths have defaults.
 */
data class PNRedesignStrokeScheme(
    val accent: Brush,
    val basic: Brush,
    val basicReverse: Brush,
    val light: Brush,
    val disabled: Brush,
    val bright: Brush,
    val blue: Brush,
    val width: Dp = 1.5.dp,
    val innerWidth: Dp = 1.dp,
)
