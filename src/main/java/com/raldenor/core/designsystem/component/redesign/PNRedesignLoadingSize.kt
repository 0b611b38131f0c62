/*
 * Fixed diameters for each loading-indicator size.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

enum class PNRedesignLoadingSize(val sizeDp: Dp) {
    Sm(20.dp),
    Md(40.dp),
    Lg(64.dp),
}
