package com.raldenor.core.designsystem.theme

import androidx.compose.ui.unit.dp

/**
 * Uniform corner radius tokens for the entire app.
 * All cards, buttons, sheets, and containers should use these values
 * to ensure consistent visual language across every screen.
 */
object PNCornerRadius {
    val XSmall = 4.dp
    val Small = 8.dp
    val Medium = 12.dp
    val Large = 16.dp
    val XLarge = 24.dp   // Bottom sheets, large cards
    /**
     * Gives a full pill only while the shape's shorter side is at most 100 dp.
     */
    val Full = 50.dp      // Pills, FABs, circular buttons
}
