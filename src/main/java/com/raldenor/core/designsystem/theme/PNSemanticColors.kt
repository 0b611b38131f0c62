package com.raldenor.core.designsystem.theme

import androidx.compose.ui.graphics.Color

/**
 * Rollen-Tokens: ein Wert = eine Rolle.
 */
data class PNSemanticColors(
    val canvas: Color,
    val canvasSidebar: Color,
    val surface: Color,
    val surfaceHover: Color,
    val surfaceActive: Color,
    val elevated: Color,
    val borderSubtle: Color,
    val borderDefault: Color,
    val borderFocus: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val accent: Color,
    val accentHover: Color,
    val accentMuted: Color,
    /**
     * Text auf Akzentflächen.
     */
    val textOnAccent: Color,
    val success: Color,
    val warning: Color,
    val error: Color,
    val overlayHover: Color,
    val overlayPressed: Color,
    val overlayScrim: Color,
    val inputBg: Color,
    val inputBorder: Color,
)
