/*
 * Pairs a navigation route with its icon and a string-resource label ID.
 */
package com.raldenor.core.designsystem.component

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

data class WheelNavItem(
    val route: String,
    val icon: ImageVector,
    @param:StringRes val labelRes: Int,
)
