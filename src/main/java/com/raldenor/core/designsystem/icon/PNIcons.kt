package com.raldenor.core.designsystem.icon

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Warning
import androidx.compose.ui.graphics.vector.ImageVector

/** Design-system icon set, backed by the Material icons. */
object PNIcons {
    val ShareNetwork: ImageVector get() = Icons.Filled.Share
    val Picture: ImageVector get() = Icons.Filled.Image
    val Warning: ImageVector get() = Icons.Filled.Warning
}
