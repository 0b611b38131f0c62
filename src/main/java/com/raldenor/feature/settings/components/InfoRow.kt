/*
 * Shows a label stacked above its value in a start-aligned column, with the label in the secondary
 * text color and hint style and the value in the primary text color and info-note style.
 */
package com.raldenor.feature.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

@Composable
fun InfoRow(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier goes on this column, so the call site sets the row's size and padding.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            color = PNSemanticTheme.colors.textSecondary,
            style = PNRedesignTypography.hint,
        )
        Text(
            text = value,
            color = PNSemanticTheme.colors.textPrimary,
            style = PNRedesignTypography.infoNote,
        )
    }
}
