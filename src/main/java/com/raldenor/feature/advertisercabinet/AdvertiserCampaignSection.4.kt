package com.raldenor.feature.advertisercabinet

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.modifier.glassBlur
import com.raldenor.core.designsystem.modifier.gradientBorder
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignElevation
import com.raldenor.core.designsystem.theme.PNRedesignRadius
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import java.math.RoundingMode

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
            // Any I/O failure is swallowed so a failed save cannot crash the dialog. pendingCsv is
            // cleared whether or not the write succeeded.
            runCatching {
                // openOutputStream can return null, and the safe calls then skip the write. use
                // closes the writer even if the write throws.
                context.contentResolver.openOutputStream(uri)?.bufferedWriter(Charsets.UTF_8)?.use { writer ->
                    writer.write(pendingCsv)
                }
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
                    ReportDialogBlock4(campaign = campaign, palette = t)
                }
                PNRedesignBlock(Modifier, strokes.blue) {
                    ReportDialogBlock5(palette = t, campaign = campaign)
                }
                PNRedesignBlock(Modifier, strokes.blue) {
                    ReportDialogBlock6(palette = t, daily = daily, maxImp = maxImp)
                }
                PNRedesignBlock(Modifier, strokes.blue) {
                    ReportDialogBlock7(palette = t, campaign = campaign)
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
