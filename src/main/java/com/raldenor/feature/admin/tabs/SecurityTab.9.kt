package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * One stat cell: value stacked over label, both centered horizontally within the given modifier.
 */
@Composable
private fun FraudStatItem(
    label: String,
    value: String,
    accentColor: Color?,
    modifier: Modifier = Modifier
) {
    val colors = LocalPNRedesignColors.current
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The value sits above its label, bold; a null accentColor falls back to the theme's
        // primaryCyan.
        Text(
            value,
            style = PNRedesignTypography.number,
            fontWeight = FontWeight.Bold,
            color = accentColor ?: colors.primaryCyan
        )
        Text(label, style = PNRedesignTypography.hint, color = colors.textNote)
    }
}
