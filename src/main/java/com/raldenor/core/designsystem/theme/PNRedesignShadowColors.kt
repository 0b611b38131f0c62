/*
 * Groups shadow colors for blocks, modals, buttons, inner highlights and disabled states, plus one
 * shared Float alpha.
 */
package com.raldenor.core.designsystem.theme

import androidx.compose.ui.graphics.Color

data class PNRedesignShadowColors(
    val block: Color,
    val modal: Color,
    val buttonDrop: Color,
    val buttonInner: Color,
    val innerHighlight: Color,
    val disabled: Color,
    val shadowAlpha: Float,
)
