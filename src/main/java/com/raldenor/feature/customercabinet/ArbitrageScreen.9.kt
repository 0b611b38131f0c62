package com.raldenor.feature.customercabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignTypography

// Draws one metric card with its label and value, styled by the redesign colour and stroke schemes.
// Accented metrics get a lime-to-cyan gradient and the accent stroke.
@Composable
private fun ArbitrageInstrument(
    metric: ArbitrageDashboardMetric,
    modifier: Modifier = Modifier,
) {
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current
    // One shape feeds both the background and the border, so the fill and its 1 dp outline share
    // the same 16 dp corners.
    val shape = RoundedCornerShape(16.dp)
    // The 128 dp minimum height and SpaceBetween pin the label to the top and the value to the
    // bottom, so cards in a row line up. Longer text makes the card taller.
    Column(
        modifier = modifier
            .heightIn(min = 128.dp)
            .background(
                brush = if (metric.accent) {
                    Brush.linearGradient(
                        listOf(
                            colors.secondaryLime.copy(alpha = 0.18f),
                            colors.primaryCyan.copy(alpha = 0.12f),
                        )
                    )
                } else {
                    // Plain cards use a faint cyan tint, fading from 6% to 2% alpha.
                    Brush.linearGradient(
                        listOf(
                            colors.primaryCyan.copy(alpha = 0.06f),
                            colors.primaryCyan.copy(alpha = 0.02f),
                        )
                    )
                },
                shape = shape,
            )
            .border(
                BorderStroke(1.dp, if (metric.accent) strokes.accent else strokes.light),
                shape,
            )
            .padding(12.dp),
        verticalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            text = metric.label,
            color = colors.textNote,
            maxLines = 4,
            style = PNRedesignTypography.label,
        )
        // Both texts stop at four lines, which bounds how tall a card can grow.
        Text(
            text = metric.value,
            color = colors.textPrimary,
            fontWeight = FontWeight.Bold,
            maxLines = 4,
            style = PNRedesignTypography.hint,
        )
    }
}
