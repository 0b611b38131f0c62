/*
 * Groups the colors and the one stroke brush that together describe a single 3D button look: fill
 * ends, shadows, pressed stroke and pressed text.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

internal data class Button3DColorSet(
    val outerFillDefaultEnd: Color,
    val outerFillActiveEnd: Color,
    val outerStrokeDefault: Brush,
    val innerStrokePressedEnd: Color,
    val dropShadowAccent: Color,
    val accentShadow: Color,
    val textPressed: Color,
)
