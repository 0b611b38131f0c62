/*
 * Draws a campaign summary row for a report dialog: a 48 dp rounded tile holding an icon picked by
 * creative type, then the creative's name over a muted line that joins the type label and format
 * label. The class carries the palette and campaign, and its composable reads both directly
 * instead of taking parameters.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.PlayCircleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

internal class ReportDialogContent(
    private val palette: AdvertiserPalette,
    private val campaign: AdvertiserCampaign,
) {
    @Composable
    fun ColumnScope.invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(PNRedesignRadius.small))
                    .background(palette.blueBg),
                contentAlignment = Alignment.Center,
            ) {
                // Only VIDEO gets the play icon; every other CreativeType falls back to the image
                // icon.
                Icon(
                    if (campaign.creative.type == CreativeType.VIDEO) Icons.Outlined.PlayCircleOutline else Icons.Outlined.Image,
                    "Campaign",
                    Modifier.size(24.dp),
                    tint = palette.blue,
                )
            }
            // Separates the tile from the text column using the design-system gap, not a fixed dp
            // value.
            Spacer(Modifier.width(PNRedesignSpacing.gapXSmall))
            Column {
                Text(campaign.creative.name, color = palette.text, fontWeight = FontWeight.SemiBold, style = PNRedesignTypography.hint)
                // The format string takes two arguments in order: the type label, chosen by the
                // same VIDEO-or-else rule as the icon so the two stay consistent, and the label
                // returned by formatLabelComposable for the campaign's format.
                Text(
                    stringResource(
                        R.string.adv_creative_type_format,
                        if (campaign.creative.type == CreativeType.VIDEO) stringResource(R.string.adv_video) else stringResource(R.string.adv_image),
                        formatLabelComposable(campaign.format),
                    ),
                    color = palette.textMuted,
                    style = PNRedesignTypography.hint,
                )
            }
        }
    }
}
