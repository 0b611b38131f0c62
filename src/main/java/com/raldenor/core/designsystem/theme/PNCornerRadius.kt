package com.raldenor.core.designsystem.theme

import androidx.compose.ui.unit.dp

/**
 * Uniform corner radius tokens for the entire app.
 * All cards, buttons, sheets, and containers should use these values
 * to ensure consistent visual language across every screen.
 */
object PNCornerRadius {
    val xSmall = 4.dp
    val small = 8.dp
    val medium = 12.dp
    val large = 16.dp
    val xLarge = 24.dp   // Bottom sheets, large cards
    /**
     * Gives a full pill only while the shape's shorter side is at most 100 dp.
     */
    val full = 50.dp      // Pills, FABs, circular buttons
}
