/*
 * Describes one bar entry: its icon, its label, whether it is selected or enabled, and the
 * callback run on click.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.ui.graphics.vector.ImageVector

data class PNRoleBarItem(
    val id: String,
    val icon: ImageVector,
    val label: String,
    val selected: Boolean = false,
    val enabled: Boolean = true,
    val onClick: () -> Unit,
)
