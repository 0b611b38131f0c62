/*
 * Renders the advertiser audience tab as four stacked cards from one AdvertiserCabinetData
 * snapshot, all coloured from the shared AdvertiserPalette t. The cards are a network reach figure
 * with Android and iOS shares, a geography list with a progress bar per country, an hourly
 * activity bar chart, and a stacked bar splitting node types. The composable holds no state, so
 * every value shown is read straight from data.audience on each recomposition.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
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
import java.math.BigDecimal
import java.math.RoundingMode

@Composable
fun AudienceTab(data: AdvertiserCabinetData, t: AdvertiserPalette) {
    SectionCard(t, t.blueBg) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f lets this text column take whatever width the badge row leaves, because
            // Compose measures unweighted siblings first.
            Column(modifier = Modifier.weight(1f).padding(end = PNRedesignSpacing.gapXSmall)) {
                Text(text = stringResource(R.string.adv_network_reach), color = t.textMuted, style = PNRedesignTypography.hint)
                Text(
                    data.audience.totalReach.toString(),
                    color = t.blue,
                    fontWeight = FontWeight.Bold,
                    fontFamily = PNFonts.ui,
                    style = PNRedesignTypography.number,
                )
                Text(text = stringResource(R.string.adv_active_devices), color = t.textMuted, style = PNRedesignTypography.hint)
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                verticalAlignment = Alignment.Top,
            ) {
                // Platform names are literal text rather than string resources; the share is
                // printed with a percent sign appended, so 62 becomes "62%".
                MiniStatBadge(t, "Android", data.audience.devices.androidPercent.toString() + "%", t.green)
                MiniStatBadge(t, "iOS", data.audience.devices.iosPercent.toString() + "%", t.blue)
            }
        }
    }

    SectionCard(t) {
        Text(text = stringResource(R.string.adv_geography), color = t.text, fontWeight = FontWeight.Bold, style = PNRedesignTypography.blockName)
        // Each geo entry adds a name and user row, a bar and a right-aligned percent label; an
        // empty list leaves only the heading.
        data.audience.geo.forEach { geo ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(text = geo.country, color = t.text, style = PNRedesignTypography.hint)
                Text(
                    geo.users.toString(),
                    color = t.text,
                    fontFamily = PNFonts.ui,
                    style = PNRedesignTypography.hint,
                )
            }
            // The BigDecimal percent is turned into a 0..1 bar fraction at four decimal places,
            // rounding half up, so 37.5 gives 0.3750 and then 0.375f.
            HorizontalProgress(geo.percent.divide(BigDecimal("100"), 4, RoundingMode.HALF_UP).toFloat(), t.accent, t.progressBg)
            Text(
                text = geo.percent.toString() + "%",
                modifier = Modifier.fillMaxWidth(),
                color = t.textMuted,
                style = PNRedesignTypography.hint,
                textAlign = TextAlign.End,
            )
        }
    }

    SectionCard(t) {
        Text(text = stringResource(R.string.adv_activity_utc), color = t.text, fontWeight = FontWeight.Bold, style = PNRedesignTypography.blockName)
        Row(
            modifier = Modifier.fillMaxWidth().height(78.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            // Every hour gets an equal share of the 78dp-high row via weight(1f), with 4dp gaps,
            // and its bar grows upward from the bottom edge.
            data.audience.peakHours.forEach { hour ->
                // Bar height scales with activity; invalid values collapse to zero height.
                val rawHeight = hour.activityPercent * 0.55f
                // coerceAtLeast also clamps negative products to zero, since a negative height is
                // not a usable size.
                val safeHeight = if (rawHeight.isNaN() || rawHeight.isInfinite()) 0f else rawHeight.coerceAtLeast(0f)
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(safeHeight.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(
                                when {
                                    // The thresholds are strict, so exactly 80 is orange, exactly
                                    // 55 is blue, and 56 through 80 are orange.
                                    hour.activityPercent > 80 -> t.accent
                                    hour.activityPercent > 55 -> t.orange
                                    else -> t.blue
                                },
                            ),
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(text = hour.label, color = t.textMuted, style = PNRedesignTypography.hint)
                }
            }
        }
        Pill(stringResource(R.string.adv_peak_hours), t.accentBg, t.accent)
    }

    SectionCard(t) {
        Text(text = stringResource(R.string.adv_devices), color = t.text, fontWeight = FontWeight.Bold, style = PNRedesignTypography.blockName)
        // Each percent becomes a Row weight via safeWeight; Compose's weight modifier rejects
        // values that are not above zero, so segment widths follow safeWeight's result rather than
        // the raw percent.
        val mobileWeight = safeWeight(data.audience.nodeTypes.mobilePercent)
        val desktopWeight = safeWeight(data.audience.nodeTypes.desktopPercent)
        val serverWeight = safeWeight(data.audience.nodeTypes.serverPercent)
        // The clip on the outer row rounds the ends of the whole bar, so the inner segments need
        // no shape of their own.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(30.dp)
                .clip(RoundedCornerShape(PNRedesignRadius.small))
                .background(t.progressBg),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Segments share the width in proportion to their weights, whatever the weights add up
            // to. For example, weights 50, 25 and 25 give half, a quarter and a quarter, left to
            // right as mobile, desktop and server.
            Box(Modifier.weight(mobileWeight).fillMaxSize().background(t.accent))
            Box(Modifier.weight(desktopWeight).fillMaxSize().background(t.blue))
            Box(Modifier.weight(serverWeight).fillMaxSize().background(t.purple))
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Legend text comes from formatted string resources that take the raw percent, not the
            // safeWeight value. The label can therefore differ from the segment width.
            LegendItem(stringResource(R.string.adv_legend_mobile, data.audience.nodeTypes.mobilePercent), t.accent, t)
            LegendItem(stringResource(R.string.adv_legend_desktop, data.audience.nodeTypes.desktopPercent), t.blue, t)
            LegendItem(stringResource(R.string.adv_legend_servers, data.audience.nodeTypes.serverPercent), t.purple, t)
        }
    }
}
