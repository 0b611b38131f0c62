package com.raldenor.core.designsystem.component

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Data class for quick action items
 */
data class PNBusinessActionItem(
    val icon: ImageVector,
    val label: String,
    val onClick: () -> Unit
)
