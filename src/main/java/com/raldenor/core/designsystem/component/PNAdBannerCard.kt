/*
 * Renders a tappable sponsored-ad card inside a PNRedesignBlock with a blue stroke. It shows a
 * title and a delivered/target count beside an uppercase type badge, an optional cropped image,
 * and a progress bar with a percentage line. The parameters feed the layout in one direction. The
 * only derived value is the delivery fraction, which the bar and the percent text share. The
 * impression callback fires from a launched effect, and a tap anywhere on the card calls
 * onAdClick.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * PNAdBannerCard
 *
 * Sponsored ad card with an ad type badge, optional media image,
 * impression tracking and a delivery progress bar.
 */
@Composable
fun PNAdBannerCard(
    title: String,
    adType: String,
    impressionsDelivered: Int,
    impressionsTarget: Int,
    mediaUrl: String? = null,
    onImpression: () -> Unit = {},
    onAdClick: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Keyed on Unit, the effect runs once when the card enters composition, not on recomposition.
    // It keeps the onImpression lambda it first captured, and fires again only if the card leaves
    // composition and returns.
    LaunchedEffect(Unit) { onImpression() }

    val colors = PNSemanticTheme.colors
    val rc = LocalPNRedesignColors.current
    val rs = LocalPNRedesignStrokes.current
    // Guarding a zero or negative target avoids dividing by zero, and the clamp caps
    // over-delivery. For example, 150 of 300 gives 0.5, while 450 of 300 gives 1.5, clamped to
    // 1.0.
    val progress = if (impressionsTarget > 0)
        (impressionsDelivered.toFloat() / impressionsTarget).coerceIn(0f, 1f)
    else 0f

    // Putting clickable on the outer modifier makes the whole block, badge and image included, a
    // single tap target.
    PNRedesignBlock(
        modifier = modifier
            .fillMaxWidth()
            .clickable { onAdClick() },
        strokeBrush = rs.blue
    ) {
        // Header + Ad badge
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            verticalAlignment = Alignment.Top
        ) {
            // Weight makes the text column take the width left after the badge, so a long title
            // wraps instead of pushing the badge off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    style = PNRedesignTypography.blockName,
                    color = colors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2
                )
                Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                // The raw counts are shown unclamped, so this can read 450 / 300 while the bar
                // below is full.
                Text(
                    text = "$impressionsDelivered / $impressionsTarget impressions",
                    style = PNRedesignTypography.hint,
                    color = colors.textSecondary
                )
            }
            // Ad type badge
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(rc.primaryCyan.copy(alpha = 0.15f))
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                contentAlignment = Alignment.Center
            ) {
                // Kotlin's uppercase() ignores the device locale, so the badge text is the same in
                // every language setting.
                Text(
                    text = adType.uppercase(),
                    style = PNRedesignTypography.label,
                    color = rc.primaryCyan,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // Media image
        if (!mediaUrl.isNullOrBlank()) {
            // This spacer sits inside the check, so a null or blank URL leaves no extra gap above
            // the progress bar.
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
            AsyncImage(
                model = mediaUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp)
                    .clip(RoundedCornerShape(8.dp))
            )
        }

        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))

        // Impression progress bar
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(RoundedCornerShape(3.dp)),
            color = rc.primaryCyan,
            trackColor = rc.primaryCyan.copy(alpha = 0.18f)
        )
        Spacer(modifier = Modifier.height(4.dp))
        // The percentage is truncated toward zero: 2 of 3 gives 66.66, shown as 66%, and 100%
        // appears only when progress is exactly 1.
        Text(
            text = "${(progress * 100).toInt()}% delivered",
            style = PNRedesignTypography.hint,
            color = colors.textMuted
        )
    }
}
