/*
 * Groups one Compose Color per named UI role: backgrounds, text levels and accents, paired color
 * and Bg shades, plus borders, progress tracks and inputs.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.ui.graphics.Color

/**
 * As a data class, equal colors make palettes equal, and copy() can derive a variant by changing
 * single roles.
 */
data class AdvertiserPalette(
    val bg: Color,
    val bgCard: Color,
    val bgAccent: Color,
    val text: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val accent: Color,
    val accentLight: Color,
    val accentBg: Color,
    val green: Color,
    val greenBg: Color,
    val orange: Color,
    val orangeBg: Color,
    val red: Color,
    val redBg: Color,
    val yellow: Color,
    val yellowBg: Color,
    val blue: Color,
    val blueBg: Color,
    val purple: Color,
    val purpleBg: Color,
    val cyan: Color,
    val cyanBg: Color,
    val pink: Color,
    val pinkBg: Color,
    val border: Color,
    val progressBg: Color,
    val inputBg: Color,
)
