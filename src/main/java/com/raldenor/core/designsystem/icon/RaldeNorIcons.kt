package com.raldenor.core.designsystem.icon

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.ui.graphics.vector.ImageVector

/** App icon set for navigation and contacts, backed by the Material icons. */
object RaldeNorIcons {
    val ArrowBack: ImageVector get() = Icons.AutoMirrored.Filled.ArrowBack
    val Contacts: ImageVector get() = Icons.Filled.Contacts
}
