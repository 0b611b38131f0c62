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

// Draws a KPI value above its label in a centred column.

@Composable
private fun SecurityKpiItem(
    label: String,
    value: String,
    accentColor: Color? = null,
    modifier: Modifier = Modifier
) {
    val colors = LocalPNRedesignColors.current
    // The caller's modifier goes on the Column, so the caller sets size and placement.
    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // A null accentColor falls back to the theme's primaryCyan, so callers pass a colour only
        // to flag a value.
        Text(value, style = PNRedesignTypography.number, color = accentColor ?: colors.primaryCyan, fontWeight = FontWeight.Bold)
        Text(label, style = PNRedesignTypography.hint, color = colors.textNote)
    }
}
