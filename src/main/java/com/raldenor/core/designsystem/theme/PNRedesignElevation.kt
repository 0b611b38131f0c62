/*
 * Redesign elevation steps in dp, doubling from low 4 to high 16.
 */
package com.raldenor.core.designsystem.theme

import androidx.compose.ui.unit.dp

object PNRedesignElevation {
    val none = 0.dp
    val low = 4.dp
    val medium = 8.dp
    val high = 16.dp
}
