/*
 * Holds blur radii and vertical offsets for three shadow layers of a 3D button; negative offsets
 * shift upward.
 */
package com.raldenor.core.designsystem.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class Button3DShadowSpec(
    val outerInnerBlur: Dp = 4.dp,
    val outerInnerOffsetY: Dp = (-3).dp,
    val innerTopBlur: Dp = 10.4.dp,
    val innerTopOffsetY: Dp = (-6).dp,
    val innerBottomBlur: Dp = 10.4.dp,
    val innerBottomOffsetY: Dp = 6.dp,
)
