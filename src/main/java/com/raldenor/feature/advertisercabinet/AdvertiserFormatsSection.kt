/*
 * Renders the ad-formats tab of the advertiser cabinet: a heading, then one card per entry in
 * data.formats, then a fixed card comparing RaldeNor with the market. Each format card takes its
 * tint, background, label, description, size label and icon from helper functions keyed by
 * fmt.colorKey or fmt.key, so every card shares one layout. The function adds no container of its
 * own, so the caller's layout decides how these siblings stack. Only the engagement text and the
 * REWARDED note depend on which format is shown.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

@Composable
internal fun FormatsTab(data: AdvertiserCabinetData, t: AdvertiserPalette) {
    Text(stringResource(R.string.adv_ad_formats), style = PNRedesignTypography.blockName, color = t.text, fontWeight = FontWeight.Bold)
    // Cards follow the order of data.formats; an empty list leaves just the heading and the
    // comparison card.
    data.formats.forEach { fmt ->
        val fmtColor = formatColor(fmt.colorKey, t)
        val fmtBg = formatColorBg(fmt.colorKey, t)
        // These helpers are composable, so they are called here during composition rather than
        // inside the SectionCard lambda's callbacks.
        val label = formatLabelComposable(fmt.key)
        val desc = formatDescriptionComposable(fmt.key)
        val sizeLabel = formatSizeLabelComposable(fmt.key)
        SectionCard(t) {
            Row(horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall), verticalAlignment = Alignment.Top) {
                // A 48dp tile holding a 24dp icon leaves 12dp of tinted background on each side of
                // the glyph.
                Box(modifier = Modifier.size(48.dp).clip(RoundedCornerShape(PNRedesignRadius.small)).background(fmtBg), contentAlignment = Alignment.Center) {
                    Icon(formatIconVector(fmt.key), "Format", tint = fmtColor, modifier = Modifier.size(24.dp))
                }
                // Weight 1f gives the text column whatever width remains after the fixed 48dp tile
                // and the gap.
                Column(modifier = Modifier.weight(1f)) {
                    Text(label, style = PNRedesignTypography.blockName, color = t.text, fontWeight = FontWeight.Bold)
                    Text(desc, style = PNRedesignTypography.hint, color = t.textSecondary)
                }
            }
            // Stats row
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall), verticalAlignment = Alignment.Top) {
                // Equal weights split the stats row into three equal cells.
                FormatInfoCard(t, stringResource(R.string.adv_size), sizeLabel, t.text, Modifier.weight(1f))
                // The dollar sign is prepended to cpmRange as is, so a range of "2–5" shows as
                // "$2–5".
                FormatInfoCard(t, "CPM", "$" + fmt.cpmRange, fmtColor, Modifier.weight(1f))
                // This when has no else branch, so it compiles only while it covers every
                // CampaignFormat value; a new format needs a branch here.
                FormatInfoCard(t, stringResource(R.string.adv_engagement), when (fmt.key) {
                    CampaignFormat.BANNER -> stringResource(R.string.adv_engagement_base)
                    CampaignFormat.NATIVE -> stringResource(R.string.adv_engagement_high)
                    CampaignFormat.INTERSTITIAL -> stringResource(R.string.adv_engagement_medium)
                    CampaignFormat.REWARDED -> stringResource(R.string.adv_engagement_very_high)
                }, t.green, Modifier.weight(1f))
            }
            // Rewarded premium note
            if (fmt.key == CampaignFormat.REWARDED) {
                Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(PNRedesignRadius.small)).background(t.blueBg).padding(PNRedesignSpacing.gapXSmall)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.EmojiEvents, "Format", tint = t.accent, modifier = Modifier.size(20.dp))
                        Text(stringResource(R.string.adv_rewarded_retention), style = PNRedesignTypography.hint, color = t.textSecondary)
                    }
                }
            }
        }
    }
    // RaldeNor vs Market comparison
    SectionCard(t) {
        Text(stringResource(R.string.adv_pn_vs_market), style = PNRedesignTypography.blockName, color = t.text, fontWeight = FontWeight.Bold)
        // Each Triple holds a metric label, the RaldeNor value and the market value; the values
        // are fixed strings and do not come from data.
        val comparisons = listOf(
            Triple(stringResource(R.string.adv_avg_ctr), "5.5%", "1.9%"),
            Triple("CPM", "$1.50\u201316", "$5\u201325"),
            Triple(stringResource(R.string.adv_bot_traffic), "<0.1%", "~15%"),
            Triple(stringResource(R.string.adv_view_completion), "94%", "72%"),
        )
        // The Triple is destructured per row, and dividers go only between rows, so four rows get
        // three dividers.
        comparisons.forEachIndexed { idx, (metric, pnVal, mktVal) ->
            if (idx > 0) HorizontalDivider(color = t.border)
            // Column weights 1.2, 0.9, 0.9 and 0.4 sum to 3.4, giving the metric about 35% of the
            // width and the check about 12%.
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = PNRedesignSpacing.gapXSmall), verticalAlignment = Alignment.CenterVertically) {
                Text(metric, style = PNRedesignTypography.hint, color = t.text, modifier = Modifier.weight(1.2f))
                Text(pnVal, style = PNRedesignTypography.hint, color = t.accent, fontFamily = PNFonts.ui, textAlign = TextAlign.Center, modifier = Modifier.weight(0.9f))
                Text(mktVal, style = PNRedesignTypography.hint, color = t.textMuted, fontFamily = PNFonts.ui, textAlign = TextAlign.Center, modifier = Modifier.weight(0.9f))
                Box(modifier = Modifier.weight(0.4f), contentAlignment = Alignment.Center) {
                    // Every row shows the same green check whatever its values.
                    Icon(Icons.Filled.CheckCircle, "Format", tint = t.green, modifier = Modifier.size(18.dp))
                }
            }
        }
    }
}
