/*
 * Renders the referral partner kit screen as one lazy list of design-system blocks, driven by
 * ReferralState, and sends user actions back as ReferralIntent values through onIntent.
 * PartnerKitContent checks whether both the referral code and the link are present, then shows one
 * of three branches: a loading note, an empty state, or the share card followed by source links,
 * stats and assets. The header and status blocks always appear, and the memguard item appears only
 * when a callback is supplied. Shared private helpers draw metric rows, asset rows with status
 * chips, and money amounts. The file-level opt-in covers the experimental FlowRow API.
 */
@file:OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

package com.raldenor.feature.referral.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.referral.R
import com.raldenor.feature.referral.ReferralIntent
import com.raldenor.feature.referral.ReferralState
import com.raldenor.feature.referral.SharePlatform

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Entry composable for the screen; onOpenMemGuard is optional, and leaving it null drops that list
 * item rather than rendering a disabled one.
 */
@Composable
fun PartnerKitContent(
    state: ReferralState,
    onIntent: (ReferralIntent) -> Unit,
    onOpenMemGuard: (() -> Unit)? = null,
) {
    val code = state.code
    // A null code object and a null field both collapse to an empty string, so the blank checks
    // below treat all three cases the same.
    val referralCode = code?.code.orEmpty()
    val referralLink = code?.link.orEmpty()
    // The code counts as missing if either part is blank; for example, a code with an empty link
    // still falls into the loading or empty branch, never the share card.
    val codeMissing = referralCode.isBlank() || referralLink.isBlank()

    // Every item gets a fixed string key, so the list keeps each block's identity when items are
    // added or removed between branches.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(PNRedesignSpacing.gapSmall),
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
    ) {
        item(key = "partner_kit_header") { PartnerKitHeader() }
        // let runs only for a non-null callback, so the memguard row exists only when the caller
        // can handle the tap.
        onOpenMemGuard?.let { open -> item(key = "partner_kit_memguard") { partnerKitMemGuard(open) } }
        item(key = "partner_kit_status") { PartnerKitStatusBlock() }
        // Loading is shown only while the code is still missing; if a code is already present
        // during a reload, the share card stays visible instead of flashing the loading note.
        if (state.isCodeLoading && codeMissing) {
            item(key = "partner_kit_loading") { PartnerKitLoadingBlock() }
        } else if (codeMissing) {
            // Reached when nothing is loading and the code or link is blank, so the user gets a
            // way to request one through onIntent.
            item(key = "partner_kit_empty") { partnerKitEmpty(onIntent) }
        } else {
            // Receives the already-unwrapped, non-blank code and link, plus the full state for
            // anything else it reads.
            item(key = "partner_kit_share_card") { partnerKitShareCard(referralCode, referralLink, onIntent, state) }
            item(key = "partner_kit_source_links") { PartnerKitSourceLinksBlock(onIntent) }
            item(key = "partner_kit_stats") { PartnerKitStatsBlock(state) }
            item(key = "partner_kit_assets") { PartnerKitAssetsBlock() }
        }
    }
}

/**
 * Static intro block with a title, a headline and a hint, all from string resources, with no state
 * or callbacks.
 */
@Composable
internal fun PartnerKitHeader() {
    PNRedesignBlock(title = stringResource(R.string.partner_kit_title)) {
        Text(
            text = stringResource(R.string.partner_kit_headline),
            color = PNSemanticTheme.colors.textPrimary,
            style = PNRedesignTypography.infoNote,
        )
        PartnerKitHint(stringResource(R.string.partner_kit_subtitle))
    }
}

/**
 * Fixed status rows reuse the metric row layout, so they share the chart icon and spacing of the
 * stats block.
 */
@Composable
internal fun PartnerKitStatusBlock() {
    PNRedesignBlock(title = stringResource(R.string.partner_kit_status_title)) {
        PartnerKitMetricRow(stringResource(R.string.partner_kit_status_attribution), stringResource(R.string.partner_kit_status_beta))
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
        PartnerKitMetricRow(stringResource(R.string.partner_kit_status_limited), stringResource(R.string.partner_kit_asset_limited))
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))
        PartnerKitHint(stringResource(R.string.partner_kit_status_note))
    }
}

@Composable
internal fun PartnerKitLoadingBlock() {
    PNRedesignBlock { PartnerKitHint(stringResource(R.string.partner_kit_loading)) }
}

/**
 * The generate button fills the block's width and only invokes onGenerate; the caller decides
 * which intent that becomes.
 */
@Composable
internal fun PartnerKitEmptyBlock(onGenerate: () -> Unit) {
    PNRedesignBlock(title = stringResource(R.string.partner_kit_empty_title)) {
        Text(
            text = stringResource(R.string.partner_kit_empty_body),
            color = PNSemanticTheme.colors.textPrimary,
            style = PNRedesignTypography.infoNote,
        )
        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
        PNRedesignButton(
            text = stringResource(R.string.partner_kit_generate_code),
            onClick = onGenerate,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
internal fun PartnerKitSourceLinksBlock(onIntent: (ReferralIntent) -> Unit) {
    PNRedesignBlock(title = stringResource(R.string.partner_kit_sources_title)) {
        Text(
            text = stringResource(R.string.partner_kit_sources_note),
            color = PNSemanticTheme.colors.textSecondary,
            style = PNRedesignTypography.hint,
        )
        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            maxItemsInEachRow = 2,
        ) {
            sourceLinkChips(onIntent)
        }
    }
}

/**
 * Each tap sends ShareVia with the given platform; the fixed 148 dp width keeps buttons of
 * different label lengths aligned in a grid.
 */
@Composable
internal fun PartnerKitShareButton(labelRes: Int, platform: SharePlatform, onIntent: (ReferralIntent) -> Unit) {
    PNRedesignButton(
        text = stringResource(labelRes),
        onClick = { onIntent(ReferralIntent.ShareVia(platform)) },
        modifier = Modifier.width(148.dp),
        variant = PNRedesignButtonVariant.Secondary,
        size = PNRedesignButtonSize.Sm,
    )
}

@Composable
internal fun PartnerKitStatsBlock(state: ReferralState) {
    val code = state.code
    val stats = state.stats
    PNRedesignBlock(title = stringResource(R.string.partner_kit_stats_title)) {
        Text(
            text = stringResource(R.string.partner_kit_stats_note),
            color = PNSemanticTheme.colors.textSecondary,
            style = PNRedesignTypography.hint,
        )
        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
        Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
            // Link clicks, registrations and conversions come from the code object, while the next
            // rows come from stats; any null source shows 0.
            PartnerKitMetricRow(stringResource(R.string.partner_kit_metric_clicks), (code?.linkClicks ?: 0).toString())
            PartnerKitMetricRow(stringResource(R.string.partner_kit_metric_registrations), (code?.registrations ?: 0).toString())
            PartnerKitMetricRow(stringResource(R.string.partner_kit_metric_conversions), (code?.conversions ?: 0).toString())
            PartnerKitMetricRow(stringResource(R.string.partner_kit_metric_direct), (stats?.directReferrals ?: 0).toString())
            PartnerKitMetricRow(stringResource(R.string.partner_kit_metric_network), (stats?.totalReferrals ?: 0).toString())
            PartnerKitMetricRow(stringResource(R.string.partner_kit_metric_matured), (stats?.maturedReferrals ?: 0).toString())
            // Money values go through formatAmount and then into the shared usdt format string, so
            // a null earning renders as 0 rather than an empty value.
            PartnerKitMetricRow(stringResource(R.string.partner_kit_metric_total_earned), stringResource(R.string.partner_kit_metric_usdt, formatAmount(stats?.totalEarnings)))
            PartnerKitMetricRow(stringResource(R.string.partner_kit_metric_pending), stringResource(R.string.partner_kit_metric_usdt, formatAmount(stats?.pendingEarnings)))
        }
    }
}

@Composable
internal fun PartnerKitAssetsBlock() {
    PNRedesignBlock(title = stringResource(R.string.partner_kit_assets_title)) {
        partnerKitAssetList()
    }
}

/**
 * Shared label/value row used by the status and stats blocks.
 */
@Composable
private fun PartnerKitMetricRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = PNSemanticTheme.colors.surfaceHover.copy(alpha = 0.25f),
                shape = RoundedCornerShape(10.dp),
            )
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label group takes all remaining width and ellipsizes, so a long label is cut instead
        // of pushing the value out of the row.
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Filled.BarChart,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = PNSemanticTheme.colors.textSecondary,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = label,
                color = PNSemanticTheme.colors.textSecondary,
                style = PNRedesignTypography.hint,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The value has no overflow handling and takes its natural width, with SemiBold weight
        // setting it apart from the secondary-colored label.
        Text(
            text = value,
            color = PNSemanticTheme.colors.textPrimary,
            style = PNRedesignTypography.infoNote,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
        )
    }
}

/**
 * Asset line with an accent icon, a title of up to two lines that shrinks to fit, and a status
 * chip at the end.
 */
@Composable
internal fun PartnerKitAssetRow(icon: ImageVector, title: String, status: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = PNSemanticTheme.colors.surfaceHover.copy(alpha = 0.18f), shape = RoundedCornerShape(10.dp))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val accent = PNSemanticTheme.colors.accent
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = accent)
        Spacer(Modifier.width(10.dp))
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = PNSemanticTheme.colors.textPrimary,
            style = PNRedesignTypography.infoNote,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
        Spacer(Modifier.width(8.dp))
        StatusChip(status, PNSemanticTheme.colors.accent)
    }
}

/**
 * Display-only chip tinted with the given accent at 12 percent alpha for the container and full
 * strength for the label and icon.
 */
@Composable
private fun StatusChip(text: String, accent: Color) {
    AssistChip(
        onClick = {},
        label = { Text(text, style = PNRedesignTypography.hint, overflow = TextOverflow.Ellipsis, maxLines = 1) },
        leadingIcon = {
            val vector = if (
                text.equals(stringResource(R.string.partner_kit_asset_ready), ignoreCase = true)
            ) Icons.Filled.VerifiedUser else Icons.Filled.Info
            Icon(imageVector = vector, contentDescription = null, modifier = Modifier.size(16.dp))
        },
        colors = AssistChipDefaults.assistChipColors(
            containerColor = accent.copy(alpha = 0.12f),
            labelColor = accent,
            leadingIconContentColor = accent,
        ),
    )
}

/**
 * Null is treated as zero, so the stats block always has a number to show.
 */
private fun formatAmount(value: BigDecimal?): String {
    val amount = value ?: BigDecimal.ZERO
    // Rounds half up to two decimals, then drops trailing zeros: 12.345 becomes 12.35, and 10.50
    // becomes 10.5. toPlainString keeps whole values readable, because 100.00 stripped is 1E+2 and
    // would otherwise print in exponent form; it prints as 100.
    return amount.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
}
