package com.raldenor.core.designsystem.component

import androidx.compose.ui.graphics.Color

/**
 * Color configuration for message types
 */
internal data class MessageColors(
    val gradientColors: List<Color>,
    val glowColor: Color,
    val accentColor: Color
)
