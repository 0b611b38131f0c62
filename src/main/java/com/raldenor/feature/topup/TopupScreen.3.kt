package com.raldenor.feature.topup

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

// Card for picking a top-up method: a selected card shows a check icon, an unselected one its badge.
@Composable
private fun MethodCard(
    title: String,
    subtitle: String,
    badge: String,
    badgeColor: Color,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val strokes = LocalPNRedesignStrokes.current
    val colors = LocalPNRedesignColors.current
    // A selected card adds a 2dp cyan border and a 20% cyan fill on top of the block's accent
    // stroke. An unselected card adds nothing and keeps the basic stroke.
    val cardModifier = if (isSelected) {
        Modifier
            .border(2.dp, colors.primaryCyan, RoundedCornerShape(PNRedesignRadius.Block))
            .background(colors.primaryCyan.copy(alpha = 0.2f), RoundedCornerShape(PNRedesignRadius.Block))
    } else {
        Modifier
    }
    // The clip comes before clickable so the press ripple stays inside the rounded corners. The
    // selection border and fill are chained after it, so they share that clipped area.
    PNRedesignBlock(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(PNRedesignRadius.Block))
            .clickable(onClick = onClick)
            .then(cardModifier),
        strokeColor = if (isSelected) strokes.accent else strokes.basic,
    ) {
        Row(
            modifier = Modifier.padding(PNRedesignSpacing.GapSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives the text column all remaining width, which pushes the check icon or
            // badge to the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    title,
                    style = PNRedesignTypography.blockName,
                    color = if (isSelected) colors.primaryCyan else PNSemanticTheme.colors.textPrimary,
                    fontWeight = FontWeight.Bold,
                )
                Text(subtitle, style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
            }
            // The check icon replaces the badge, so a selected card never shows its badge text.
            if (isSelected) {
                Icon(
                    Icons.Filled.CheckCircle,
                    contentDescription = "Top up",
                    tint = colors.primaryCyan,
                    modifier = Modifier.padding(horizontal = PNRedesignSpacing.GapXSmall).size(28.dp),
                )
            } else {
                // The badge fill is its own color at 12% alpha, behind text in the full color.
                Box(
                    modifier = Modifier
                        .background(
                            badgeColor.copy(alpha = 0.12f),
                            RoundedCornerShape(8.dp),
                        )
                        .padding(horizontal = 8.dp, vertical = PNRedesignSpacing.GapXSmall),
                ) {
                    Text(
                        badge,
                        style = PNRedesignTypography.hint,
                        color = badgeColor,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}
