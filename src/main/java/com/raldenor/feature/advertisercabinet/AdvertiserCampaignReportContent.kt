/*
 * Shows a campaign's budget report as three stacked parts: the budget label with spent and total
 * amounts, a progress bar, and a row with the percent used and the amount left. The bar and the
 * percent text both come from the same safePercent(spent, budget) call, so they always agree.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

import java.math.BigDecimal

@Composable
internal fun ColumnScope.AdvertiserCampaignReportContent(
    campaign: AdvertiserCampaign,
    palette: AdvertiserPalette,
) {
    Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text(
                stringResource(R.string.adv_budget),
                color = palette.text,
                fontWeight = FontWeight.Bold,
                style = PNRedesignTypography.infoNote,
            )
            // The first dollar sign is literal text and the second opens the template, so each
            // amount is prefixed with a dollar sign.
            Text(
                "$${formatMoney(campaign.spentUsd)} / $${formatMoney(campaign.budgetUsd)}",
                color = palette.text,
                fontFamily = PNFonts.ui,
                style = PNRedesignTypography.hint,
            )
        }
        // The bar turns green only when the status is COMPLETED, and uses the accent color for
        // every other status.
        HorizontalProgress(
            progress = safePercent(campaign.spentUsd, campaign.budgetUsd),
            color = if (campaign.status == CampaignStatus.COMPLETED) palette.green else palette.accent,
            trackColor = palette.progressBg,
        )
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // The ratio is scaled by 100 and truncated by toInt, so 0.456 shows as 45.
            Text(
                stringResource(
                    R.string.adv_used_percent,
                    (safePercent(campaign.spentUsd, campaign.budgetUsd) * 100).toInt(),
                ),
                color = palette.textMuted,
                style = PNRedesignTypography.hint,
            )
            // max(ZERO) keeps an overspend from showing a negative amount: 120 spent against a 100
            // budget shows 0 remaining, not -20.
            Text(
                stringResource(R.string.adv_remaining, formatMoney(campaign.budgetUsd.subtract(campaign.spentUsd).max(BigDecimal.ZERO))),
                color = palette.textMuted,
                style = PNRedesignTypography.hint,
            )
        }
    }
}
