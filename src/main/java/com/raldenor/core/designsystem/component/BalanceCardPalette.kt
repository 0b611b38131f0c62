/*
 * Groups the eight colors a balance card draws with; @Immutable lets Compose treat equal instances
 * as stable and skip recomposing readers.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class BalanceCardPalette(
    val primaryColor: Color,
    val secondaryColor: Color,
    val successColor: Color,
    val surfaceColor: Color,
    val surfaceColor2: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val glowColor: Color,
)
