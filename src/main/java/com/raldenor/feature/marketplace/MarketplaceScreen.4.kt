package com.raldenor.feature.marketplace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

// Small centered column: an icon with an optional "label:" line, and the value text below it.
@Composable
private fun SpecItem(
    icon: ImageVector,
    text: String,
    label: String? = null,
    alpha: Float = 1f,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // A null label leaves the icon without a content description, so screen readers treat
            // it as decorative; otherwise the label is announced.
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(16.dp),
                tint = PNSemanticTheme.colors.textSecondary.copy(alpha = alpha),
            )
            if (label != null) {
                // The colon is appended here, so callers pass the label without one.
                Text(
                    text = "$label:",
                    color = PNSemanticTheme.colors.textMuted.copy(alpha = alpha),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = PNRedesignTypography.hint,
                )
            }
        }
        // copy(alpha = alpha) replaces each theme color's own alpha rather than scaling it, so
        // 0.5f renders at exactly half opacity. A long value is cut to one line with an ellipsis
        // rather than wrapping.
        Text(
            text = text,
            color = PNSemanticTheme.colors.textSecondary.copy(alpha = alpha),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = PNRedesignTypography.infoNote,
        )
    }
}
