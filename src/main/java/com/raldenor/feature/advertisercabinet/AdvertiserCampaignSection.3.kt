package com.raldenor.feature.advertisercabinet

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

// Draws the status label of an advertiser campaign as a pill with colours taken from the palette.
@Composable
fun StatusPill(status: CampaignStatus, t: AdvertiserPalette) {
    // Used as an expression, this when must cover every CampaignStatus, so a new status will not
    // compile until it gets a branch here.
    val (label, bg, color) = when (status) {
        CampaignStatus.DRAFT -> Triple(stringResource(R.string.adv_campaign_draft), t.bgCard, t.textMuted)
        CampaignStatus.PENDING_PAYMENT -> Triple(stringResource(R.string.adv_campaign_pending_payment), t.yellowBg, t.yellow)
        CampaignStatus.PENDING_REVIEW -> Triple(stringResource(R.string.adv_campaign_under_review), t.blueBg, t.blue)
        CampaignStatus.APPROVED -> Triple(stringResource(R.string.adv_campaign_approved), t.greenBg, t.green)
        CampaignStatus.REJECTED -> Triple(stringResource(R.string.adv_campaign_rejected), t.redBg, t.red)
        CampaignStatus.ACTIVE -> Triple(stringResource(R.string.adv_campaign_active), t.greenBg, t.green)
        CampaignStatus.PAUSED -> Triple(stringResource(R.string.adv_campaign_paused), t.yellowBg, t.yellow)
        // Draft, completed and cancelled share the muted card colours, so only the label tells
        // them apart.
        CampaignStatus.COMPLETED -> Triple(stringResource(R.string.adv_campaign_completed), t.bgCard, t.textMuted)
        CampaignStatus.CANCELLED -> Triple(stringResource(R.string.adv_campaign_cancelled_status), t.bgCard, t.textMuted)
    }
    Pill(label, bg, color)
}
