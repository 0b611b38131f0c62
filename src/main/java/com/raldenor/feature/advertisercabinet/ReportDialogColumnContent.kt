/*
 * Shows one campaign's efficiency summary: a bold heading, then four EfficiencyRow entries. Each
 * row derives a ratio from the campaign's spend, conversions, impressions or clicks through
 * safeDivide and formats it with formatMoney. Count divisors are clamped with max(1, …), so a zero
 * count divides by 1 instead of zero. The average-daily-spend row always divides by a fixed 14.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

import java.math.BigDecimal

import kotlin.math.max

@Composable
internal fun ColumnScope.ReportDialogColumnContent(
    p: AdvertiserPalette,
    campaign: AdvertiserCampaign,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
    ) {
        Text(
            text = stringResource(R.string.adv_efficiency),
            color = p.text,
            style = PNRedesignTypography.infoNote,
            fontWeight = FontWeight.Bold,
        )
        // Cost per conversion is divided at scale 6, then shown with 2 decimals; for example, $50
        // spent over 4 conversions gives $12.50.
        EfficiencyRow(
            p = p,
            label = stringResource(R.string.adv_cost_per_conversion),
            value = "$" + safeDivide(
                campaign.spentUsd, BigDecimal(max(1, campaign.conversions)), 6,
            ).formatMoney(2),
            tint = p.green,
        )
        // CPM is spend per impression at scale 8, times 1000; for example, $3 over 1500
        // impressions gives 0.002, shown as $2.00.
        EfficiencyRow(
            p = p,
            label = "CPM",
            value = "$" + safeDivide(
                campaign.spentUsd, BigDecimal(max(1, campaign.impressions)), 8,
            ).multiply(BigDecimal("1000")).formatMoney(2),
            tint = p.blue,
        )
        // Conversion rate as a percentage with 1 decimal; for example, 3 conversions over 40
        // clicks gives 0.075, shown as 7.5%.
        EfficiencyRow(
            p = p,
            label = stringResource(R.string.adv_click_to_conversion),
            value = safeDivide(
                BigDecimal(campaign.conversions), BigDecimal(max(1, campaign.clicks)), 8,
            ).multiply(BigDecimal("100")).formatMoney(1) + "%",
            tint = p.purple,
        )
        // Last row passes its trailing flag explicitly as false
        EfficiencyRow(
            p = p,
            label = stringResource(R.string.adv_avg_daily_spend),
            value = "$" + safeDivide(campaign.spentUsd, BigDecimal("14"), 6).formatMoney(2),
            tint = p.orange,
            false,
        )
    }
}
