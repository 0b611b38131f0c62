/*
 * Draws a centered, full-width column with a muted icon, a title, and optionally a description and
 * an outlined action button. Colors come from PNSemanticTheme, and spacing and text styles come
 * from the redesign theme objects. Each optional part appears only when its arguments allow it.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignOutlinedButton
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

@Composable
fun PNEmptyStateBlock(
    icon: ImageVector,
    title: String,
    description: String = "",
    actionText: String? = null,
    onAction: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    val semantic = PNSemanticTheme.colors
    // The caller's modifier comes first and full width plus vertical padding are chained after it,
    // so the caller's settings are combined with these instead of being replaced.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = PNRedesignSpacing.gapSmall),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // With a null contentDescription, accessibility services skip the icon and rely on the
        // title text.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(40.dp),
            tint = semantic.textMuted
        )
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
        Text(
            text = title,
            style = PNRedesignTypography.infoNote,
            color = semantic.textPrimary,
            textAlign = TextAlign.Center
        )
        // With the default empty string, both the description and its 4.dp spacer are left out, so
        // no gap is left under the title.
        if (description.isNotEmpty()) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = description,
                style = PNRedesignTypography.hint,
                color = semantic.textSecondary,
                textAlign = TextAlign.Center
            )
        }
        // Both values must be non-null. If actionText is given but onAction is null, or the
        // reverse, neither the button nor its spacer is drawn.
        if (actionText != null && onAction != null) {
            Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
            // The button always uses the Secondary variant at Sm size; callers can set only its
            // label and click handler.
            PNRedesignOutlinedButton(
                text = actionText,
                onClick = onAction,
                variant = PNRedesignButtonVariant.Secondary,
                size = PNRedesignButtonSize.Sm
            )
        }
    }
}
