/*
 * Shows a tappable icon with a centered text caption stacked beneath it in a column. The icon is
 * drawn by PNRedesignIconButton, which receives the click handler, variant, size and enabled flag.
 * The caption is plain Text with no click handling of its own.
 */
package com.raldenor.core.designsystem.component.redesign

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/** Icon button with a centered label under it. */
@Composable
fun PNRedesignActionButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: PNRedesignButtonSize = PNRedesignButtonSize.Md,
    variant: PNRedesignButtonVariant = PNRedesignButtonVariant.Icon,
    enabled: Boolean = true,
    labelMaxLines: Int = 2,
) {
    // Read from a composition local, so the caption color follows whichever palette an enclosing
    // provider supplies.
    val colors = LocalPNRedesignColors.current
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // The label doubles as the icon's content description, so accessibility services announce
        // the same text shown below it.
        PNRedesignIconButton(
            icon = rememberVectorPainter(icon),
            contentDescription = label,
            onClick = onClick,
            variant = variant,
            size = size,
            enabled = enabled,
        )
        Spacer(modifier = Modifier.height(4.dp))
        // Full width lets center alignment span the column; a caption longer than labelMaxLines
        // lines (two by default) ends in an ellipsis.
        Text(
            text = label,
            style = PNRedesignTypography.label,
            color = colors.textPrimary,
            maxLines = labelMaxLines,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
