package com.raldenor.feature.marketplace

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.haptic.rememberHapticFeedback
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

// A selectable billing choice with its title, description and price.
@Composable
private fun BillingOption(
    title: String,
    description: String,
    price: String,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val (view, haptic) = rememberHapticFeedback()
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    // The click lambda is remembered against view, haptic and onClick, so the selectable modifier
    // keeps the same lambda across recompositions until one of them changes.
    PNRedesignBlock(
        strokeColor = if (isSelected) strokes.accent else strokes.basic,
        modifier = Modifier
            .fillMaxWidth()
            .selectable(
                selected = isSelected,
                onClick = remember(view, haptic, onClick) {
                    {
                        // Haptic feedback fires before the caller's handler runs.
                        HapticUtils.performClick(view, haptic)
                        onClick()
                    }
                },
                role = Role.RadioButton,
            ),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives this row only the width left over after the price, so a long title
            // or description is ellipsized instead of pushing the price out.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            ) {
                // onClick is null so the radio only shows state; taps and the radio-button role
                // come from the selectable modifier on the whole block, which gives one touch
                // target.
                RadioButton(selected = isSelected, onClick = null)
                Column {
                    Text(
                        text = title,
                        style = PNRedesignTypography.infoNote,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        text = description,
                        style = PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.textSecondary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The price stays on one unwrapped line at its full width.
            Text(
                text = price,
                style = PNRedesignTypography.blockName,
                color = PNSemanticTheme.colors.textPrimary,
                maxLines = 1,
                softWrap = false,
            )
        }
    }
}
