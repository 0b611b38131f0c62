/*
 * Holds a fixed set of stroke brushes, each a two-color diagonal gradient built by
 * gradientMinus17, with the same colors and order as PNRedesignLightStrokes. They are separate
 * brush instances read directly, not through a composition local, so they do not change with the
 * dark scheme.
 */
package com.raldenor.core.designsystem.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 프리미엄 그라디언트 스트로크 스타일.
 */
object PNStrokeStyles {

    val StrokeWidth = 1.5.dp
    val InnerStrokeWidth = 1.dp

    /** 악센트 */
    val Accent: Brush = gradientMinus17(Color(0xFF463F36), Color(0xFF1D1914))

    /**
     * Both colors are the same translucent value, so the gradient draws as a flat tint; Light and
     * Bright follow the same pattern with other alpha values.
     */
    val Basic: Brush = gradientMinus17(Color(0x3834302C), Color(0x3834302C))

    /** 악센트 반전 */
    val BasicReverse: Brush = gradientMinus17(Color(0xFF1D1914), Color(0xFF463F36))

    val Light: Brush = gradientMinus17(Color(0x2234302C), Color(0x2234302C))

    /** 비활성 */
    val Disabled: Brush = gradientMinus17(Color(0x4D463F36), Color(0x4DC5C5C5))

    val Bright: Brush = gradientMinus17(Color(0x4D34302C), Color(0x4D34302C))

    val Blue: Brush = gradientMinus17(Color(0xFF4A5D57), Color(0xFF463F36))
}
