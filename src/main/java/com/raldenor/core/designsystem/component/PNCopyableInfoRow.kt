package com.raldenor.core.designsystem.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/**
 * Label over a monospace value with a copy button. A null value shows placeholder (or emptyLabel)
 * in the note colour; the copy button is shown only when onCopy is non-null.
 */
@Composable
fun PNCopyableInfoRow(
    label: String,
    value: String?,
    onCopy: (() -> Unit)?,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    emptyLabel: String? = null,
) {
    val colors = LocalPNRedesignColors.current
    Column(modifier = modifier.fillMaxWidth()) {
        Text(text = label, color = colors.textNote, style = PNRedesignTypography.hint)
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = value ?: placeholder ?: emptyLabel.orEmpty(),
                color = if (value != null) colors.textPrimary else colors.textNote,
                fontFamily = if (value != null) PNFonts.mono else null,
                style = PNRedesignTypography.label,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            if (onCopy != null) {
                IconButton(onClick = onCopy, modifier = Modifier.size(36.dp)) {
                    Icon(
                        imageVector = Icons.Default.ContentCopy,
                        contentDescription = label,
                        tint = colors.primaryCyan,
                        modifier = Modifier.size(PNRedesignSpacing.iconSizeMd),
                    )
                }
            }
        }
    }
}
