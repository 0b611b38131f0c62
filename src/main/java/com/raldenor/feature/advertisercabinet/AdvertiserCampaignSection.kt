package com.raldenor.feature.advertisercabinet

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.modifier.glassBlur
import com.raldenor.core.designsystem.modifier.gradientBorder
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignElevation
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import java.math.RoundingMode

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
                t = t,
                onExpand = onToggle,
                onPay = onPay,
                onPause = onPause,
                onResume = onResume,
                onCancel = onCancel,
                onReport = onReport,
            )
        }
    }
}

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
        strokeBrush = strokes.basic,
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
                color = if (campaign.status == CampaignStatus.COMPLETED) t.green else t.accent,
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

@Composable
fun ReportDialog(
    campaign: AdvertiserCampaign,
    t: AdvertiserPalette,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    // Keyed on campaign.id so pending CSV text from one campaign never gets written when the
    // dialog is showing another.
    var pendingCsv by remember(campaign.id) { mutableStateOf("") }
    val csvLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("text/csv"),
    ) { uri ->
        if (uri != null && pendingCsv.isNotBlank()) {
            // Any I/O failure is caught so a failed save cannot crash the dialog, and a short
            // message is shown instead. pendingCsv is cleared whether or not the write succeeded.
            runCatching {
                // openOutputStream can return null, and the safe calls then skip the write. use
                // closes the writer even if the write throws.
                context.contentResolver.openOutputStream(uri)?.bufferedWriter(Charsets.UTF_8)?.use { writer ->
                    writer.write(pendingCsv)
                }
            }.onFailure {
                Toast.makeText(context, "Could not save the report", Toast.LENGTH_SHORT).show()
            }
            pendingCsv = ""
        }
    }
    // Spread the campaign totals evenly over 14 days; the last day takes the spend remainder.
    val daily = remember(campaign.id, campaign.impressions, campaign.clicks, campaign.spentUsd) {
        val days = 14
        // Whole-number split of impressions. For example, 100 impressions gives 7 per day with a
        // remainder of 2.
        val dailyImp = campaign.impressions / days
        val dailyImpRem = campaign.impressions % days
        val dailyClicks = campaign.clicks / days
        val dailyClicksRem = campaign.clicks % days
        // Rounding the spend down to cents keeps the thirteen equal days from overshooting the
        // total. For example, 10.00 / 14 = 0.714 gives a base of 0.71 for each of those days.
        val dailySpentBase = campaign.spentUsd.divide(days.toBigDecimal(), 2, RoundingMode.DOWN)
        // The last day absorbs whatever rounding removed, so the 14 values add back to spentUsd.
        // Continuing the example, 10.00 − 0.71 × 13 = 0.77.
        val dailySpentLast = campaign.spentUsd.subtract(dailySpentBase.multiply((days - 1).toBigDecimal()))
            .setScale(2, RoundingMode.HALF_UP)
        // Leftover impressions and clicks go one each to the earliest days, not the last. With 100
        // impressions, days 1–2 show 8 and days 3–14 show 7, which totals 100.
        List(days) { idx ->
            val extraImp = if (idx < dailyImpRem) 1 else 0
            val extraClick = if (idx < dailyClicksRem) 1 else 0
            Triple(
                dailyImp + extraImp,
                dailyClicks + extraClick,
                if (idx == days - 1) dailySpentLast else dailySpentBase,
            )
        }
    }
    // The maximum is floored at 1, so a campaign with no impressions on any day still yields a
    // nonzero maximum for the bar chart.
    val maxImp = daily.maxOfOrNull { it.first }?.coerceAtLeast(1) ?: 1
    val strokes = LocalPNRedesignStrokes.current
    val colors = LocalPNRedesignColors.current

    Dialog(onDismissRequest = onClose) {
        val dialogShape = RoundedCornerShape(PNRedesignRadius.block)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = PNRedesignElevation.medium,
                    shape = dialogShape,
                    ambientColor = colors.shadowColor.copy(alpha = colors.shadowAlpha),
                    spotColor = colors.shadowColor.copy(alpha = colors.shadowAlpha),
                )
                .clip(dialogShape)
                .gradientBorder(strokes.width, strokes.basic, dialogShape),
        ) {
            // matchParentSize sizes the blur layer to the column drawn over it, without affecting
            // the box's own measured size.
            Box(
                Modifier
                    .matchParentSize()
                    .glassBlur(4.dp)
                    .background(colors.blockFill.copy(alpha = colors.blockFillAlpha)),
            )
            Column(
                modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column {
                        Text(
                            text = stringResource(R.string.adv_action_report),
                            style = PNRedesignTypography.blockName,
                            color = t.text,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            text = campaign.name,
                            style = PNRedesignTypography.hint,
                            color = t.textMuted,
                        )
                    }
                    IconButton(onClick = onClose) { ReportDialogCloseIcon(t) }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                ) {
                    ReportMiniMetric(t, modifier = Modifier.weight(1f), icon = { ReportDialogImpressionsIcon(t) }, label = stringResource(R.string.adv_impressions), value = campaign.impressions.toString(), valueColor = t.blue)
                    ReportMiniMetric(t, modifier = Modifier.weight(1f), icon = { ReportDialogClicksIcon(t) }, label = stringResource(R.string.adv_clicks), value = campaign.clicks.toString(), valueColor = t.accent)
                    ReportMiniMetric(t, modifier = Modifier.weight(1f), icon = { ReportDialogConversionsIcon(t) }, label = stringResource(R.string.adv_conversions), value = campaign.conversions.toString(), valueColor = t.purple)
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                ) {
                    ReportMiniMetric(t, modifier = Modifier.weight(1f), icon = { ReportDialogCtrIcon(t) }, label = "CTR", value = "${campaign.ctrPercent}%", valueColor = t.green)
                    // The backslash escapes the template sign so a literal dollar symbol precedes
                    // the amount.
                    ReportMiniMetric(t, modifier = Modifier.weight(1f), icon = { ReportDialogCpcIcon(t) }, label = "CPC", value = "\$${formatMoney(campaign.cpcUsd, 2)}", valueColor = t.orange)
                    ReportMiniMetric(t, modifier = Modifier.weight(1f), icon = { ReportDialogViewRateIcon(t) }, label = stringResource(R.string.adv_view_rate), value = "${campaign.viewRatePercent}%", valueColor = t.cyan)
                }

                PNRedesignBlock(Modifier, strokes.blue) {
                    with(ReportDialogContent(t, campaign)) { invoke() }
                }
                PNRedesignBlock(Modifier, strokes.blue) {
                    AdvertiserCampaignReportContent(campaign = campaign, palette = t)
                }
                PNRedesignBlock(Modifier, strokes.blue) {
                    DailyBreakdownColumn(palette = t, dailyData = daily, maxImp = maxImp)
                }
                PNRedesignBlock(Modifier, strokes.blue) {
                    ReportDialogColumnContent(p = t, campaign = campaign)
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                ) {
                    PNRedesignButton(
                        text = stringResource(R.string.adv_download_csv),
                        onClick = {
                            val csv = buildString {
                                // Every field is numeric, so rows need no quoting or escaping.
                                appendLine("day,impressions,clicks,spent")
                                // Day numbers are 1-based. The spent value is printed with its
                                // two-decimal scale, for example 0.71.
                                daily.forEachIndexed { index, (imp, click, spent) -> appendLine("${index + 1},$imp,$click,$spent") }
                            }
                            pendingCsv = csv
                            csvLauncher.launch("campaign_${campaign.id}_report.csv")
                        },
                        modifier = Modifier.weight(1f),
                        variant = PNRedesignButtonVariant.Secondary,
                    )
                    PNRedesignButton(
                        text = stringResource(R.string.adv_close),
                        onClick = onClose,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}
