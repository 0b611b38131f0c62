/*
 * Holds the padding and icon sizes that one button size resolves to.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.ui.unit.Dp

data class PNRedesignButtonMetrics(
    val paddingHorizontal: Dp,
    val paddingVertical: Dp,
    val iconSizeDefault: Dp,
    val iconSizeActive: Dp,
)
