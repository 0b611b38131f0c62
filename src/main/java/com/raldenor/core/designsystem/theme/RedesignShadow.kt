/*
 * Defines light and dark shadow color sets with a composition local for them, plus default and
 * dark variants of the 3D button shadow spec.
 */
package com.raldenor.core.designsystem.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal val PNRedesignLightShadowColors = PNRedesignShadowColors(
    Color(0xFF3A2E22),
    Color(0xFF3A2E22),
    Color(0xFF3A2E22),
    Color(0xFFC9BBA6),
    Color(0xFFFBF7F0),
    Color(0xFFC5C5C5),
    0.32f,
)

internal val PNRedesignDarkShadowColors = PNRedesignShadowColors(
    Color(0xFF000000),
    Color(0xFF000000),
    Color(0xFF000000),
    Color(0xFF0E3128),
    Color(0xFF555555),
    Color(0xFFC5C5C5),
    0.32f,
)

/**
 * Falls back to the light shadow colors when nothing is provided.
 */
internal val LocalPNRedesignShadowColors = staticCompositionLocalOf { PNRedesignLightShadowColors }

/**
 * Uses every constructor default.
 */
internal val DefaultButton3DShadowSpec = Button3DShadowSpec()

/**
 * Positional overrides for the dark look; two of the six values are negative.
 */
internal val DarkButton3DShadowSpec = Button3DShadowSpec(
    6.dp,
    (-5).dp,
    12.dp,
    (-6).dp,
    10.4.dp,
    6.dp,
)
