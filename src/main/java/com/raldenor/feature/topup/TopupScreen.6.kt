package com.raldenor.feature.topup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

// Lays out a secondary label beside its emphasised value in one row.
@Composable
private fun DetailRow(label: String, value: String) {
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = PNRedesignSpacing.gapXSmall),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The weight lets the label take whatever width the value leaves, which pushes the value
        // to the right edge. Long labels wrap instead of squeezing the value.
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary,
        )
        // Having no weight, the value is measured first at its full width. With top alignment it
        // lines up with the label's first line.
        Text(
            text = value,
            style = PNRedesignTypography.hint,
            fontWeight = FontWeight.Medium,
        )
    }
}
