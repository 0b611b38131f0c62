/*
 * Supplies a bottom tab's text label as a composable lambda, coloured by whether the tab's section
 * is the current one.
 */
package com.raldenor.feature.admin

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignTypography

private class AdminBottomNavLabel(
    private val current: AdminSection,
    private val section: AdminSection,
    private val colors: PNRedesignColorScheme,
    private val label: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Same colour rule as the icon: primaryCyan when current equals section, else textNote.
        // Long labels stay on one line and end in an ellipsis.
        Text(
            text = label,
            color = if (current == section) colors.primaryCyan else colors.textNote,
            style = PNRedesignTypography.hint,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
