/*
 * Named colours for the validator cabinet screens, plus a helper that derives translucent tints
 * from any of them.
 */
package com.raldenor.feature.validatorcabinet

import androidx.compose.ui.graphics.Color

data class Palette(
    val bg: Color,
    val bgCard: Color,
    val bgAccent: Color,
    val text: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val accent: Color,
    val accentLight: Color,
    val green: Color,
    val orange: Color,
    val red: Color,
    val blue: Color,
    val purple: Color,
    val cyan: Color,
    val border: Color,
    val progressBg: Color,
) {
    /**
     * Keeps the RGB channels and replaces only alpha, so tone(green) gives green at 14% opacity.
     */
    fun tone(color: Color, alpha: Float = 0.14f): Color = color.copy(alpha = alpha)
}
