package com.raldenor.core.designsystem.theme

import androidx.compose.ui.unit.dp

/**
 * Low, Medium and High double at each step. None is for flat surfaces.
 */
object PNRedesignElevation {
    val None = 0.dp
    val Low = 4.dp
    val Medium = 8.dp
    val High = 16.dp
}
