/*
 * Shows an active promotion as a full-width card inside a PNRedesignBlock, and shows nothing when
 * no promo is given. The card stacks three parts: a header row with a fire icon, the title and a
 * multiplier badge at the far end; the description; and a centered row with a timer icon, an "ends
 * in" label and a CountdownTimer fed the promo's endsAt. MultiplierBadge turns the Float
 * multiplier into a short label. Icon tints come from LocalPNRedesignColors, while backgrounds and
 * text colors come from PNSemanticTheme.
 */
package com.raldenor.feature.referral.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.referral.R

@Composable
fun PromoBannerSection(
    promo: ActivePromo?,
    modifier: Modifier = Modifier,
) {
    // Returning before anything is emitted means a null promo adds no block, padding or spacer to
    // the parent layout.
    if (promo == null) return

    val colors = LocalPNRedesignColors.current
    val semantic = PNSemanticTheme.colors

    PNRedesignBlock(modifier = modifier.fillMaxWidth()) {
        // The muted background sits on this outer Box and the 16.dp padding on the inner Column,
        // so the tint reaches the block's edges while the content stays inset.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(semantic.accentMuted),
        ) {
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Default.LocalFireDepartment,
                        contentDescription = "Promo",
                        modifier = Modifier.size(28.dp),
                        tint = colors.dangerStrokeEnd,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        promo.title,
                        style = PNRedesignTypography.blockName.copy(fontWeight = FontWeight.Bold),
                        color = PNSemanticTheme.colors.textPrimary,
                    )
                    // This weighted spacer takes all leftover width in the Row, which pushes the
                    // badge to the end even though the arrangement is Start.
                    Spacer(modifier = Modifier.weight(1f))
                    MultiplierBadge(multiplier = promo.multiplier)
                }

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    promo.description,
                    style = PNRedesignTypography.infoNote,
                    color = PNSemanticTheme.colors.textSecondary,
                )

                Spacer(modifier = Modifier.height(12.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Default.Timer,
                        contentDescription = "Promo",
                        modifier = Modifier.size(20.dp),
                        tint = colors.xpGold,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        stringResource(R.string.referral_ends_in),
                        style = PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.textSecondary,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // The countdown uses the larger blockName style, so the remaining time reads
                    // at title size next to the smaller hint-styled label.
                    CountdownTimer(
                        endsAt = promo.endsAt,
                        style = PNRedesignTypography.blockName,
                    )
                }
            }
        }
    }
}

/**
 * Draws a rounded accent pill whose text uses the surface color, so it stands out against the
 * accent fill.
 */
@Composable
private fun MultiplierBadge(
    multiplier: Float,
    modifier: Modifier = Modifier,
) {
    val semantic = PNSemanticTheme.colors
    // A value that survives a round trip through Long unchanged is shown without decimals. For
    // example, 2.0f gives "x2" and 1.5f gives "x1.5" from Float's own text. NaN never equals
    // itself, so it takes the second branch.
    val formattedMultiplier =
        if (multiplier == multiplier.toLong().toFloat()) {
            "x${multiplier.toInt()}"
        } else {
            "x$multiplier"
        }

    // Clipping before the background keeps the fill inside the rounded corners. Padding after the
    // background means the padded area is filled too.
    Box(
        modifier =
            modifier
                .clip(RoundedCornerShape(8.dp))
                .background(semantic.accent)
                .padding(horizontal = 12.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            formattedMultiplier,
            style = PNRedesignTypography.blockName.copy(fontWeight = FontWeight.Bold),
            color = PNSemanticTheme.colors.surface,
        )
    }
}
