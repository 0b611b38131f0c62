/*
 * Renders the upload prompt for a campaign creative, choosing its icon, spec hint and accepted
 * file extensions from the format held in CreateCampaignState, while colors come from
 * AdvertiserPalette. Content is an extension on ColumnScope, so it must be called from inside a
 * parent column. It builds its own padded, centered column containing an icon, a bold title, a
 * format-specific hint and a row of extension pills. A null format is handled throughout and
 * counts as "not chosen yet".
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.PlayCircleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

private class CampaignColumnContent(
    private val create: CreateCampaignState,
    private val palette: AdvertiserPalette,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        ) {
            // Only REWARDED gets the play icon; every other format, and null, falls back to the
            // image icon.
            val vector =
                if (create.format == CampaignFormat.REWARDED) {
                    Icons.Outlined.PlayCircleOutline
                } else {
                    Icons.Outlined.Image
                }
            Icon(
                imageVector = vector,
                contentDescription = "Create campaign",
                modifier =
                    Modifier.size(32.dp),
                tint = palette.accent,
            )
            Text(
                text = stringResource(R.string.adv_tap_to_upload),
                color = palette.text,
                fontWeight = FontWeight.Bold,
            )
            // Because this when is used as an expression it must be exhaustive, so adding a format
            // value means adding a branch here. The null branch covers the state before a format
            // is picked and asks the user to select one.
            Text(
                text =
                    when (create.format) {
                        CampaignFormat.REWARDED -> stringResource(R.string.adv_creative_spec_rewarded)
                        CampaignFormat.BANNER -> stringResource(R.string.adv_creative_spec_banner)
                        CampaignFormat.INTERSTITIAL -> stringResource(R.string.adv_creative_spec_interstitial)
                        CampaignFormat.NATIVE -> stringResource(R.string.adv_creative_spec_native)
                        null -> stringResource(R.string.adv_select_format_first)
                    },
                color = palette.textMuted,
                textAlign = TextAlign.Center,
                style = PNRedesignTypography.hint,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.chipPaddingVertical),
                verticalAlignment = Alignment.Top,
            ) {
                // Video extensions apply to REWARDED alone. BANNER, INTERSTITIAL, NATIVE and even
                // a null format all show the image list, for example the three pills .png, .jpg
                // and .webp.
                val extensions =
                    if (create.format == CampaignFormat.REWARDED) listOf(".mp4", ".webm") else listOf(".png", ".jpg", ".webp")
                extensions.forEach { Pill(it, palette.bgCard, palette.textMuted) }
            }
        }
    }
}
