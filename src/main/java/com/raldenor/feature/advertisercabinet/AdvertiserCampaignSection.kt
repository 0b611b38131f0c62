package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

// Lists the advertiser's campaigns under a header with a create button.
@Composable
fun CampaignsTab(
    state: AdvertiserCabinetState,
    t: AdvertiserPalette,
    onIntent: (AdvertiserCabinetIntent) -> Unit,
) {
    SectionCard(palette = t) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the title take whatever width the button leaves, so a long title
            // wraps to two lines and then ellipsizes instead of pushing the button off the row.
            // The campaign count is formatted into the string.
            Text(
                text = stringResource(
                    R.string.adv_all_campaigns,
                    state.campaigns.size,
                ),
                style = PNRedesignTypography.blockName,
                color = t.text,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = PNRedesignSpacing.gapXSmall),
            )
            // Remembered on onIntent so the button keeps one click lambda between recompositions.
            PNRedesignButton(
                text = stringResource(R.string.adv_create),
                onClick = remember(onIntent) { { onIntent(AdvertiserCabinetIntent.OpenCreateCampaign) } },
                size = PNRedesignButtonSize.Sm,
            )
        }
        // With no campaigns, only the header row is shown.
        state.campaigns.forEach { campaign ->
            val expanded = state.expandedCampaignId == campaign.id
            // Each callback is remembered per campaign and rebuilt only when onIntent or that
            // campaign changes, so CampaignCard gets the same lambda instances across
            // recompositions.
            val onToggle = remember(onIntent, campaign) { { onIntent(AdvertiserCabinetIntent.ToggleCampaignExpand(campaign.id)) } }
            val onPay = remember(onIntent, campaign) { { onIntent(AdvertiserCabinetIntent.PayCampaign(campaign.id)) } }
            val onPause = remember(onIntent, campaign) { { onIntent(AdvertiserCabinetIntent.PauseCampaign(campaign.id)) } }
            val onResume = remember(onIntent, campaign) { { onIntent(AdvertiserCabinetIntent.ResumeCampaign(campaign.id)) } }
            val onCancel = remember(onIntent, campaign) { { onIntent(AdvertiserCabinetIntent.CancelCampaign(campaign.id)) } }
            val onReport = remember(onIntent, campaign) { { onIntent(AdvertiserCabinetIntent.OpenReport(campaign.id)) } }
            CampaignCard(
                campaign = campaign,
                expanded = expanded,
                palette = t,
                onToggle = onToggle,
                onPay = onPay,
                onPause = onPause,
                onResume = onResume,
                onCancel = onCancel,
                onReport = onReport,
            )
        }
    }
}
