package com.raldenor.feature.referral.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.TextSnippet
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.referral.R
import com.raldenor.feature.referral.ReferralIntent
import com.raldenor.feature.referral.ReferralState
import com.raldenor.feature.referral.SharePlatform

/** Entry to the MemGuard licence screen; only added when the caller supplies a callback. */
@Composable
internal fun partnerKitMemGuard(onOpenMemGuard: () -> Unit) {
    PNRedesignBlock(title = "MemGuard") {
        PNRedesignButton(
            text = "MemGuard",
            onClick = onOpenMemGuard,
            modifier = Modifier.fillMaxWidth(),
            variant = PNRedesignButtonVariant.Secondary,
        )
    }
}

/** Empty state: the generate button asks for a code through GenerateCode. */
@Composable
internal fun partnerKitEmpty(onIntent: (ReferralIntent) -> Unit) {
    PartnerKitEmptyBlock(onGenerate = { onIntent(ReferralIntent.GenerateCode) })
}

/** Code, link, QR and share buttons, reusing the dashboard's code section. */
@Composable
internal fun partnerKitShareCard(
    referralCode: String,
    referralLink: String,
    onIntent: (ReferralIntent) -> Unit,
    state: ReferralState,
) {
    ReferralCodeSection(
        code = referralCode,
        link = referralLink,
        onCopyCode = { onIntent(ReferralIntent.CopyCode) },
        onCopyLink = { onIntent(ReferralIntent.CopyLink) },
        onShare = { onIntent(ReferralIntent.ShareVia(it)) },
        isLoading = state.isCodeLoading,
        onRetry = { onIntent(ReferralIntent.GenerateCode) },
    )
}

/** One share button per source; each tags the share with its platform. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.sourceLinkChips(onIntent: (ReferralIntent) -> Unit) {
    PartnerKitShareButton(R.string.referral_share_telegram, SharePlatform.TELEGRAM, onIntent)
    PartnerKitShareButton(R.string.referral_share_whatsapp, SharePlatform.WHATSAPP, onIntent)
    PartnerKitShareButton(R.string.referral_share_instagram, SharePlatform.INSTAGRAM, onIntent)
    PartnerKitShareButton(R.string.referral_share_twitter, SharePlatform.TWITTER, onIntent)
    PartnerKitShareButton(R.string.referral_share_other, SharePlatform.SHARE_SHEET, onIntent)
    PartnerKitShareButton(R.string.referral_copy_link, SharePlatform.COPY_LINK, onIntent)
}

/** Marketing assets with their availability. */
@Composable
internal fun ColumnScope.partnerKitAssetList() {
    val ready = stringResource(R.string.partner_kit_asset_ready)
    val limited = stringResource(R.string.partner_kit_asset_limited)
    PartnerKitAssetRow(Icons.Filled.TextSnippet, stringResource(R.string.partner_kit_asset_invite_copy), ready)
    Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
    PartnerKitAssetRow(Icons.Filled.Share, stringResource(R.string.partner_kit_asset_share_sheet), ready)
    Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
    PartnerKitAssetRow(Icons.Filled.Link, stringResource(R.string.partner_kit_asset_source_links), ready)
    Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
    PartnerKitAssetRow(Icons.Filled.Image, stringResource(R.string.partner_kit_asset_banners), limited)
    Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
    PartnerKitAssetRow(Icons.Filled.VideoLibrary, stringResource(R.string.partner_kit_asset_video), limited)
}

@Composable
internal fun PartnerKitHint(text: String) {
    Text(text = text, color = PNSemanticTheme.colors.textSecondary, style = PNRedesignTypography.hint)
}
