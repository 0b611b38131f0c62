package com.raldenor.core.designsystem.theme

import androidx.compose.ui.unit.dp

object PNRedesignRadius {
    val Small = 8.dp
    val Block = 16.dp
    val TextField = 16.dp
    val Chip = 32.dp
    val ButtonInner = 32.dp
    val ButtonOuter = 56.dp
    /**
     * Full is 32.dp like Chip and ButtonInner, unlike PNCornerRadius.Full at 50.dp.
     */
    val Full = 32.dp
}
