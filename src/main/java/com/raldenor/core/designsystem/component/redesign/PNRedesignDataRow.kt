package com.raldenor.core.designsystem.component.redesign

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * One-line row: label, an optional value and a trailing chevron marking it as a navigation row.
 */
@Composable
fun PNRedesignDataRow(
    label: String,
    modifier: Modifier = Modifier,
    value: String? = null,
) {
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = label, color = colors.textPrimary, style = PNRedesignTypography.hint, modifier = Modifier.weight(1f))
        value?.let { Text(text = it, color = colors.textNote, style = PNRedesignTypography.hint) }
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = colors.textNote,
            modifier = Modifier.size(PNRedesignSpacing.iconSizeLg),
        )
    }
}
