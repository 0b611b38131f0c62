package com.raldenor.core.designsystem.component.redesign

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

/** Small rounded status label tinted by its tone. */
@Composable
fun PNRedesignStatusPill(
    text: String,
    semanticColor: PNRedesignStatusTone,
    modifier: Modifier = Modifier,
) {
    val colors = LocalPNRedesignColors.current
    val tone = when (semanticColor) {
        PNRedesignStatusTone.Active -> colors.success
        PNRedesignStatusTone.Neutral -> colors.textNote
    }
    Text(
        text = text,
        color = tone,
        style = PNRedesignTypography.label,
        modifier = modifier
            .background(tone.copy(alpha = 0.16f), RoundedCornerShape(PNRedesignRadius.chip))
            .padding(horizontal = PNRedesignSpacing.chipPaddingHorizontal, vertical = PNRedesignSpacing.chipPaddingVertical),
    )
}
