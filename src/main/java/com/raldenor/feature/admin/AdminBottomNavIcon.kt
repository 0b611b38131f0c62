/*
 * Supplies a bottom tab's icon as a composable lambda, tinting it with the selected or unselected
 * colour of the scheme.
 */
package com.raldenor.feature.admin

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme

/** 底部 Tab 图标。 */
private class AdminBottomNavIcon(
    private val icon: ImageVector,
    private val label: String,
    private val current: AdminSection,
    private val section: AdminSection,
    private val colors: PNRedesignColorScheme,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The label doubles as the accessibility description; the tint is primaryCyan only when
        // current equals section, otherwise textNote.
        Icon(
            imageVector = icon,
            contentDescription = label,
            tint = if (current == section) colors.primaryCyan else colors.textNote,
        )
    }
}
