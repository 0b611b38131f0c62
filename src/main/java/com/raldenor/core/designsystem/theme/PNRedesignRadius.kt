package com.raldenor.core.designsystem.theme

import androidx.compose.ui.unit.dp

object PNRedesignRadius {
    val small = 8.dp
    val block = 16.dp
    val textField = 16.dp
    val chip = 32.dp
    val buttonInner = 32.dp
    val buttonOuter = 56.dp
    /**
     * Full is 32.dp like Chip and ButtonInner, unlike PNCornerRadius.full at 50.dp.
     */
    val full = 32.dp
}
