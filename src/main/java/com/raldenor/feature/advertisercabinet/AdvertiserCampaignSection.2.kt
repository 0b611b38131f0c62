package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.PlayCircleOutline
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

// Campaign card: header, spend and progress, an optional expanded dashboard,
// and the action buttons for the campaign's current status.
@Composable
fun CampaignCard(
    campaign: AdvertiserCampaign,
    expanded: Boolean,
    t: AdvertiserPalette,
    onExpand: () -> Unit,
    onPay: () -> Unit,
    onPause: () -> Unit,
    onResume: () -> Unit,
    onCancel: () -> Unit,
    onReport: () -> Unit,
) {
    val strokes = LocalPNRedesignStrokes.current
    // Remembered so the same interaction source survives recomposition. With indication = null,
    // tapping anywhere on the card calls onExpand and shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    PNRedesignBlock(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(interactionSource = interactionSource, indication = null, onClick = onExpand),
        border = strokes.basic,
    ) {
        // Every section below is spaced by gapXSmall, including the ones added only when expanded.
        Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
            // Title row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the icon, name and dates take the space left over, so the status
                // pill at the end keeps its natural width.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = formatIconVector(campaign.format),
                        contentDescription = "Campaign",
                        tint = t.accent,
                        modifier = Modifier.size(24.dp),
                    )
                    Spacer(Modifier.width(PNRedesignSpacing.gapXSmall))
                    Column {
                        Text(
                            text = campaign.name,
                            style = PNRedesignTypography.infoNote,
                            fontWeight = FontWeight.Bold,
                            color = t.text,
                        )
                        Text(
                            text = "${campaign.startDateLabel} — ${campaign.endDateLabel}",
                            style = PNRedesignTypography.hint,
                            color = t.textMuted,
                        )
                    }
                }
                // The pill stays in the collapsed header, so the status is visible without
                // expanding the card.
                StatusPill(status = campaign.status, t = t)
            }

            // Spend and CTR row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // In "$${...}" the first dollar sign is a literal, because it is followed by
                // another '$' rather than an identifier. Spend and budget each render with a
                // leading "$".
                Text(
                    text = "$${formatMoney(campaign.spentUsd)} / $${formatMoney(campaign.budgetUsd)}",
                    style = PNRedesignTypography.hint,
                    fontFamily = PNFonts.ui,
                    color = t.text,
                )
                // ctrPercent is inserted as is, with no rounding here, so any formatting has to
                // happen upstream.
                Text(
                    text = "CTR ${campaign.ctrPercent}%",
                    style = PNRedesignTypography.hint,
                    fontFamily = PNFonts.ui,
                    fontWeight = FontWeight.SemiBold,
                    color = t.green,
                )
            }

            // Only COMPLETED turns the bar green. Every other status, including a fully spent one,
            // uses the accent color.
            HorizontalProgress(
                progress = safePercent(campaign.spentUsd, campaign.budgetUsd),
                progressColor = if (campaign.status == CampaignStatus.COMPLETED) t.green else t.accent,
                trackColor = t.progressBg,
            )

            // The divider, KPI tiles, creative preview and actions are composed only while
            // expanded. Collapsing the card removes them from composition rather than hiding them.
            if (expanded) {
                HorizontalDivider(color = t.border)

                // Four KPI tiles in a single row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each tile has weight(1f), so the four tiles always split the row evenly
                    // whatever their values.
                    DashboardMiniKpi(
                        modifier = Modifier.weight(1f),
                        icon = { impressionsKpiIcon(t) },
                        label = stringResource(R.string.adv_impressions),
                        value = campaign.impressions.toString(),
                        accentColor = t.blue,
                        t = t,
                    )
                    DashboardMiniKpi(
                        modifier = Modifier.weight(1f),
                        icon = { clicksKpiIcon(t) },
                        label = stringResource(R.string.adv_clicks),
                        value = campaign.clicks.toString(),
                        accentColor = t.accent,
                        t = t,
                    )
                    DashboardMiniKpi(
                        modifier = Modifier.weight(1f),
                        icon = { conversionsKpiIcon(t) },
                        label = stringResource(R.string.adv_conversions),
                        value = campaign.conversions.toString(),
                        accentColor = t.purple,
                        t = t,
                    )
                    // Unlike the other tiles, the CPC label is a literal rather than a string
                    // resource, so it is not localized.
                    DashboardMiniKpi(
                        modifier = Modifier.weight(1f),
                        icon = { cpcKpiIcon(t) },
                        label = "CPC",
                        value = "$${formatMoney(campaign.cpcUsd, 2)}",
                        accentColor = t.orange,
                        t = t,
                    )
                }

                // Creative preview block
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(PNRedesignRadius.small))
                        .background(t.blueBg)
                        .padding(PNRedesignSpacing.gapXSmall),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Only VIDEO gets the play icon. Every other creative type falls back to
                        // the image icon.
                        Icon(
                            imageVector = if (campaign.creative.type == CreativeType.VIDEO) {
                                Icons.Outlined.PlayCircleOutline
                            } else {
                                Icons.Outlined.Image
                            },
                            contentDescription = "Campaign",
                            tint = t.blue,
                            modifier = Modifier.size(20.dp),
                        )
                        Spacer(Modifier.width(PNRedesignSpacing.gapXSmall))
                        // weight(1f) makes the text column fill the width left after the icon and
                        // spacer.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = campaign.creative.name,
                                style = PNRedesignTypography.hint,
                                fontWeight = FontWeight.SemiBold,
                                color = t.text,
                            )
                            // The type word is resolved to a localized string first, then passed
                            // as the argument of adv_creative_type.
                            val typeStr = if (campaign.creative.type == CreativeType.VIDEO) {
                                stringResource(R.string.adv_video)
                            } else {
                                stringResource(R.string.adv_image)
                            }
                            Text(
                                text = stringResource(R.string.adv_creative_type, typeStr),
                                style = PNRedesignTypography.hint,
                                color = t.textMuted,
                            )
                        }
                    }
                }

                // Action buttons row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each status shows its own actions, and report is always added after them.
                    // Because every child has weight(1f), DRAFT splits the row into three equal
                    // parts (pay, cancel, report). ACTIVE, PAUSED and PENDING_REVIEW split it into
                    // two. Any other status, such as COMPLETED, leaves report spanning the full
                    // width.
                    when (campaign.status) {
                        // DRAFT is the only status that offers cancel. ACTIVE and PAUSED can only
                        // toggle between pause and resume.
                        CampaignStatus.DRAFT -> {
                            PNRedesignButton(
                                text = stringResource(R.string.adv_action_pay),
                                onClick = onPay,
                                modifier = Modifier.weight(1f),
                                variant = PNRedesignButtonVariant.Text,
                                size = PNRedesignButtonSize.Sm,
                            )
                            PNRedesignButton(
                                text = stringResource(R.string.adv_action_cancel),
                                onClick = onCancel,
                                modifier = Modifier.weight(1f),
                                variant = PNRedesignButtonVariant.Text,
                                size = PNRedesignButtonSize.Sm,
                            )
                        }
                        CampaignStatus.ACTIVE -> PNRedesignButton(
                            text = stringResource(R.string.adv_action_pause),
                            onClick = onPause,
                            modifier = Modifier.weight(1f),
                            variant = PNRedesignButtonVariant.Text,
                            size = PNRedesignButtonSize.Sm,
                        )
                        CampaignStatus.PAUSED -> PNRedesignButton(
                            text = stringResource(R.string.adv_action_resume),
                            onClick = onResume,
                            modifier = Modifier.weight(1f),
                            variant = PNRedesignButtonVariant.Text,
                            size = PNRedesignButtonSize.Sm,
                        )
                        // A review in progress shows a note instead of a button, and the note
                        // takes the same weighted share as a button would.
                        CampaignStatus.PENDING_REVIEW -> {
                            Text(
                                text = stringResource(R.string.adv_awaiting_review),
                                style = PNRedesignTypography.hint,
                                color = t.textMuted,
                                modifier = Modifier.weight(1f),
                            )
                        }
                        else -> {}
                    }
                    // Report sits outside the when, so it is shown for every status, drafts
                    // included.
                    PNRedesignButton(
                        text = stringResource(R.string.adv_action_report),
                        onClick = onReport,
                        modifier = Modifier.weight(1f),
                        variant = PNRedesignButtonVariant.Text,
                        size = PNRedesignButtonSize.Sm,
                    )
                }
            }
        }
    }
}
