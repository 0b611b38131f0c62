package com.raldenor.feature.agentcabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

// Small metric card that shows a labelled value on a tinted background.
@Composable
private fun AgentMetricCard(
    modifier: Modifier = Modifier,
    t: Palette,
    label: String,
    value: String,
    valueColor: Color = t.accent,
) {
    // Background is applied before padding, so the tint and rounded corners cover the padded area
    // and the gapSmall inset stays inside the card.
    Column(
        modifier = modifier
            .background(t.bgAccent, RoundedCornerShape(PNRedesignRadius.small))
            .padding(PNRedesignSpacing.gapSmall),
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
    ) {
        // The value sits above its label and uses the palette accent unless the caller passes
        // valueColor.
        Text(
            text = value,
            style = PNRedesignTypography.number,
            color = valueColor,
        )
        Text(
            text = label,
            style = PNRedesignTypography.hint,
            color = t.textSecondary,
        )
    }
}
