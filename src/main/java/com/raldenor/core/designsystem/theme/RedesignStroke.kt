/*
 * Builds the light and dark stroke brush sets and a composition local that carries them, using the
 * gradient helpers defined below. gradientMinus17 sizes its diagonal to the drawn area each time a
 * shader is requested. The vertical helpers wrap the Compose vertical gradient.
 */
package com.raldenor.core.designsystem.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.Shader
import androidx.compose.ui.graphics.ShaderBrush

/**
 * Same colors, in the same order, as the brushes in PNStrokeStyles.
 */
internal val PNRedesignLightStrokes = PNRedesignStrokeScheme(
    gradientMinus17(Color(0xFF463F36), Color(0xFF1D1914)),
    gradientMinus17(Color(0x3834302C), Color(0x3834302C)),
    gradientMinus17(Color(0xFF1D1914), Color(0xFF463F36)),
    gradientMinus17(Color(0x2234302C), Color(0x2234302C)),
    gradientMinus17(Color(0x4D463F36), Color(0x4DC5C5C5)),
    gradientMinus17(Color(0x4D34302C), Color(0x4D34302C)),
    gradientMinus17(Color(0xFF4A5D57), Color(0xFF463F36)),
)

/**
 * Dark counterparts; positions two, four and six use a single translucent color, so they draw as
 * flat tints.
 */
internal val PNRedesignDarkStrokes = PNRedesignStrokeScheme(
    gradientMinus17(Color(0xFF8FB8A6), Color(0xFFC9D6D1)),
    gradientMinus17(Color(0x6B000000), Color(0x6B000000)),
    gradientMinus17(Color(0xFFC9D6D1), Color(0xFF8FB8A6)),
    gradientMinus17(Color(0x2E96BEAA), Color(0x2E96BEAA)),
    gradientMinus17(Color(0x4DC9D6D1), Color(0x4DC5C5C5)),
    gradientMinus17(Color(0x5996BEAA), Color(0x5996BEAA)),
    gradientMinus17(Color(0xFF8FB8A6), Color(0xFFC9D6CF)),
)

/**
 * Falls back to the light strokes when no provider sets this local.
 */
internal val LocalPNRedesignStrokes = staticCompositionLocalOf { PNRedesignLightStrokes }

/**
 * The direction vector (1, 0.3) points right and slightly down, about 16.7° from horizontal. The
 * gradient runs along it from the top-left to the bottom-right corner of the drawn area. With
 * colorStops omitted, the list needs at least two colors.
 */
fun gradientMinus17(colors: List<Color>): Brush =
    object : ShaderBrush() {
        // Called with the size of the area being drawn, so the gradient stretches to fit each
        // shape.
        override fun createShader(size: Size): Shader {
            // Projects the bottom-right corner onto the direction (1, 0.3), so the gradient ends
            // on the line through that corner. For a 100 by 50 area: (100 + 15) / 1.09 ≈ 105.5,
            // giving an end point of about (105.5, 31.65).
            val length = (size.width + 0.3f * size.height) / (1f + 0.3f * 0.3f)
            return LinearGradientShader(
                colors = colors,
                from = Offset(0f, 0f),
                to = Offset(length, 0.3f * length),
            )
        }
    }

/**
 * Two-color shortcut that always meets the list overload's minimum of two colors.
 */
fun gradientMinus17(start: Color, end: Color): Brush =
    gradientMinus17(listOf(start, end))

/**
 * Runs from the top edge to the bottom edge of the drawn area.
 */
fun gradientVertical(colors: List<Color>): Brush =
    Brush.verticalGradient(colors = colors)

fun gradientVertical(top: Color, bottom: Color): Brush =
    gradientVertical(listOf(top, bottom))
