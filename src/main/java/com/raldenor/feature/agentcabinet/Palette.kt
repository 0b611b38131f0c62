/*
 * Named colors, from backgrounds through text shades to accents and border, handed to the
 * cabinet's tab rendering.
 */
package com.raldenor.feature.agentcabinet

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
    val border: Color,
)
