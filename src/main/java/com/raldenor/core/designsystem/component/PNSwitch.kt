package com.raldenor.core.designsystem.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raldenor.core.designsystem.component.redesign.PNRedesignToggle
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * Settings row: a label (title is another name for it) with an optional description, and a
 * PNRedesignToggle at the end.
 */
@Composable
fun PNSwitch(
    label: String? = null,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    description: String? = null,
    enabled: Boolean = true,
) {
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            (label ?: title)?.let { Text(text = it, color = colors.textPrimary, style = PNRedesignTypography.hint) }
            description?.let { Text(text = it, color = colors.textNote, style = PNRedesignTypography.label) }
        }
        PNRedesignToggle(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
    }
}
