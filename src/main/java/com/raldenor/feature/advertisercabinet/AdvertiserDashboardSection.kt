/*
 * Renders the advertiser dashboard tab as stacked cards driven by AdvertiserCabinetState: a
 * metrics card for the selected period, a preview of active campaigns, and a benefits card that
 * appears only when no campaign is active. The composable never changes state itself; the period
 * chips and the "all" link send AdvertiserCabinetIntent values through onIntent, and the new state
 * comes back through recomposition. Cost figures (CPC, CPM) and the campaign spend bars are
 * computed during composition with safeDivide, safePercent and formatMoney.
 */
package com.raldenor.feature.advertisercabinet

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.AdsClick
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.MyLocation
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Percent
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.TaskAlt
import androidx.compose.material.icons.outlined.TouchApp
import androidx.compose.material.icons.outlined.VideoLibrary
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.component.redesign.PNRedesignChipVariant
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import java.math.BigDecimal

@Composable
fun DashboardTab(state: AdvertiserCabinetState, t: AdvertiserPalette, onIntent: (AdvertiserCabinetIntent) -> Unit) {
    // With no data the function returns before composing any card, so the whole tab stays blank
    // rather than showing partial sections.
    val d = state.data ?: return
    // Filtered once and shared by the campaign preview card and by the check that decides whether
    // the benefits card is shown.
    val activeCampaigns = state.campaigns.filter { it.status == CampaignStatus.ACTIVE }

    SectionCard(t) {
        // Period switch
        val periodItems = listOf(
            AdvertiserPeriod.TODAY to stringResource(R.string.adv_period_today),
            AdvertiserPeriod.WEEK to stringResource(R.string.adv_period_week),
            AdvertiserPeriod.MONTH to stringResource(R.string.adv_period_month)
        )
        // The highlight follows state.selectedPeriod, not the tap, so a chip looks selected only
        // after the SelectPeriod intent has produced a new state.
        Row(horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
            // Keying remember on both onIntent and period gives each chip a stable click lambda
            // that is rebuilt only if either key changes.
            periodItems.forEach { (period, label) ->
                PNRedesignChip(
                    text = label,
                    variant = PNRedesignChipVariant.Filter,
                    selected = state.selectedPeriod == period,
                    onClick = remember(onIntent, period) { { onIntent(AdvertiserCabinetIntent.SelectPeriod(period)) } }
                )
            }
        }

        // When the overview map has no entry for the selected period, a placeholder is shown and
        // return@SectionCard leaves only this card's content lambda. The metric rows are skipped,
        // but the campaign card and anything after it still render.
        val stats = d.overview[state.selectedPeriod] ?: run {
            Box(modifier = Modifier.fillMaxWidth().padding(vertical = PNRedesignSpacing.gapLarge), contentAlignment = Alignment.Center) {
                Text(stringResource(R.string.adv_no_data_for_period), color = t.textMuted, style = PNRedesignTypography.infoNote)
            }
            return@SectionCard
        }

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
            // The sparkline series come from d.chartData, which is not looked up by period.
            // Switching chips changes the headline numbers but not these curves.
            DashboardMetricCard(Modifier.weight(1f), t, { Icon(Icons.Outlined.Visibility, "Advertiser", modifier = Modifier.size(16.dp), tint = t.blue) }, stringResource(R.string.adv_impressions), stats.impressions.toString(), t.blue, d.chartData.impressions.map { it.toFloat() })
            DashboardMetricCard(Modifier.weight(1f), t, { Icon(Icons.Outlined.TouchApp, "Advertiser", modifier = Modifier.size(16.dp), tint = t.accent) }, stringResource(R.string.adv_clicks), stats.clicks.toString(), t.accent, d.chartData.clicks.map { it.toFloat() })
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
            // CTR is printed as stats.ctrPercent with a percent sign. It is not recomputed from
            // clicks and impressions, and it has no chart series.
            DashboardMetricCard(Modifier.weight(1f), t, { Icon(Icons.Outlined.Percent, "Advertiser", modifier = Modifier.size(16.dp), tint = t.green) }, "CTR", "${stats.ctrPercent}%", t.green)
            DashboardMetricCard(Modifier.weight(1f), t, { Icon(Icons.Outlined.Payments, "Advertiser", modifier = Modifier.size(16.dp), tint = t.orange) }, stringResource(R.string.adv_spent), "$" + formatMoney(stats.spentUsd), t.orange, d.chartData.spent.map { it.toFloat() })
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
            DashboardMiniKpi(t, Modifier.weight(1f), { Icon(Icons.Outlined.TaskAlt, "Advertiser", modifier = Modifier.size(16.dp), tint = t.purple) }, stringResource(R.string.adv_conversions), stats.conversions.toString(), t.purple)
            // The zero-clicks check runs before the division, so an empty period shows a dash.
            // Example: 12.50 spent over 400 clicks gives 0.03125, which formatMoney then renders
            // with 2 as its precision argument.
            DashboardMiniKpi(t, Modifier.weight(1f), { Icon(Icons.Outlined.AdsClick, "Advertiser", modifier = Modifier.size(16.dp), tint = t.orange) }, "CPC", if (stats.clicks == 0) "—" else "$" + formatMoney(safeDivide(stats.spentUsd, BigDecimal(stats.clicks), 6), 2), t.orange)
            // The cost per impression is divided first, then multiplied by 1000. Because the
            // per-impression quotient is much smaller than CPC, 8 is passed instead of 6. Example:
            // 12.50 over 50000 impressions gives 0.00025, and times 1000 that is 0.25.
            DashboardMiniKpi(t, Modifier.weight(1f), { Icon(Icons.Outlined.BarChart, "Advertiser", modifier = Modifier.size(16.dp), tint = t.cyan) }, "CPM", if (stats.impressions == 0) "—" else "$" + formatMoney(safeDivide(stats.spentUsd, BigDecimal(stats.impressions), 8).multiply(BigDecimal("1000")), 2), t.cyan)
        }
    }

    SectionCard(t) {
        // The count suffix is added only when more than three campaigns are active, matching
        // take(3) below. With five active campaigns the label gains " (5)" while three rows are
        // listed.
        val allLabel = buildString {
            append(stringResource(R.string.adv_all_arrow))
            if (activeCampaigns.size > 3) append(" (${activeCampaigns.size})")
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.adv_active_campaigns), modifier = Modifier.weight(1f),
                color = t.text, fontWeight = FontWeight.Bold, maxLines = 1,
                overflow = TextOverflow.Ellipsis, style = PNRedesignTypography.infoNote)
            // Clip comes before clickable so the ripple stays inside the rounded shape. Padding
            // comes after clickable, so the padded area is part of the touch target.
            Text(
                allLabel,
                color = t.accent, fontWeight = FontWeight.SemiBold, style = PNRedesignTypography.hint, maxLines = 1,
                modifier = Modifier.clip(RoundedCornerShape(PNRedesignRadius.chip))
                    .clickable(onClick = remember(onIntent) { { onIntent(AdvertiserCabinetIntent.SelectTab(AdvertiserTab.CAMPAIGNS)) } })
                    .padding(horizontal = PNRedesignSpacing.chipPaddingHorizontal, vertical = PNRedesignSpacing.chipPaddingVertical))
        }
        // At most three campaigns are listed, with a divider between rows but none above the
        // first. With no active campaigns this card shows only its header row.
        activeCampaigns.take(3).forEachIndexed { i, c ->
            if (i > 0) HorizontalDivider(color = t.border)
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = PNRedesignSpacing.gapXSmall),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // formatIconVector picks the icon from the campaign's format.
                    Icon(formatIconVector(c.format), "Advertiser", modifier = Modifier.size(24.dp), tint = t.accent)
                    Spacer(Modifier.width(PNRedesignSpacing.gapXSmall))
                    Column {
                        Text(c.name, color = t.text, fontWeight = FontWeight.SemiBold, style = PNRedesignTypography.infoNote)
                        // Spent and budget are formatted the same way, so the muted line reads as
                        // spent over total budget.
                        Text("$${formatMoney(c.spentUsd)} / $${formatMoney(c.budgetUsd)}", color = t.textMuted, style = PNRedesignTypography.hint, fontFamily = PNFonts.ui)
                    }
                }
                Column(horizontalAlignment = Alignment.End) {
                    // As in the metrics card, CTR is taken directly from the campaign's
                    // ctrPercent.
                    Text("CTR ${c.ctrPercent}%", color = t.green, style = PNRedesignTypography.hint, fontFamily = PNFonts.ui)
                    Spacer(Modifier.height(4.dp))
                    // The bar's value is safePercent(spentUsd, budgetUsd), so any zero-budget
                    // handling depends on that helper. The fixed 80.dp width and 5.dp height keep
                    // every row's bar the same size.
                    HorizontalProgress(
                        safePercent(c.spentUsd, c.budgetUsd),
                        t.accent,
                        t.progressBg,
                        Modifier.width(80.dp),
                        5.dp
                    )
                }
            }
        }
    }

    // This class is declared locally inside the composable and is used only to build the
    // advantages list below.
    class BenefitItem(val icon: ImageVector, val title: String, val desc: String)

    // This card acts as a fallback for advertisers with no running campaigns, and it is drawn on
    // t.bgAccent instead of the default card background.
    if (activeCampaigns.isEmpty()) {
        SectionCard(t, t.bgAccent) {
            Text(stringResource(R.string.adv_advantages_title), color = t.text, fontWeight = FontWeight.Bold, style = PNRedesignTypography.blockName)
            // The list is rebuilt on every recomposition, with each title and description read
            // through stringResource.
            val advantages = listOf(
                BenefitItem(Icons.Outlined.PhoneAndroid, stringResource(R.string.adv_benefit_real_devices), stringResource(R.string.adv_benefit_real_devices_desc)),
                BenefitItem(Icons.Outlined.MyLocation, stringResource(R.string.adv_benefit_targeting), stringResource(R.string.adv_benefit_targeting_desc)),
                BenefitItem(Icons.Outlined.VideoLibrary, stringResource(R.string.adv_benefit_rewarded), stringResource(R.string.adv_benefit_rewarded_desc)),
                BenefitItem(Icons.Outlined.AccountBalanceWallet, stringResource(R.string.adv_benefit_crypto), stringResource(R.string.adv_benefit_crypto_desc)),
            )
            // This uses the same divider rule as the campaign list: a divider before every item
            // except the first.
            advantages.forEachIndexed { i, benefit ->
                if (i > 0) HorizontalDivider(color = t.border)
                Row(modifier = Modifier.padding(vertical = PNRedesignSpacing.gapXSmall), verticalAlignment = Alignment.Top) {
                    // The icon sits in a fixed 40.dp tile clipped to the small radius. The Row
                    // aligns to the top, so the tile stays level with the title even when the
                    // description wraps.
                    Box(modifier = Modifier.size(40.dp).clip(RoundedCornerShape(PNRedesignRadius.small))
                        .background(t.accentBg), contentAlignment = Alignment.Center) {
                        Icon(benefit.icon, "Advertiser", modifier = Modifier.size(20.dp), tint = t.accent)
                    }
                    Spacer(Modifier.width(PNRedesignSpacing.gapXSmall))
                    Column { Text(benefit.title, color = t.text, fontWeight = FontWeight.SemiBold, style = PNRedesignTypography.infoNote)
                        Text(benefit.desc, color = t.textMuted, style = PNRedesignTypography.hint) }
                }
            }
        }
    }
}
