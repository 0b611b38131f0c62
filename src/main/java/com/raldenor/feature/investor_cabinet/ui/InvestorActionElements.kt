/*
 * Builds the investor cabinet's UI pieces: a section title, a grid of action buttons, a card that
 * invites the first purchase, a premium promo card and an export dialog. None of these composables
 * keeps screen-level state. Each one takes click lambdas and passes taps up, so the caller owns
 * navigation and data loading. Only the export dialog remembers anything: the chosen period string
 * and an optional source id. It hands both to onExport when its confirm button is tapped. The
 * file-level opt-in covers FlowRow, which the dialog uses so its chips wrap onto new lines.
 */
@file:OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.core.designsystem.component.redesign.PNRedesignFilterChip
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.network.model.response.investor.InvestorSourceDto
import com.raldenor.feature.investor_cabinet.R

import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Draws a bold title in blockName style with the primary text colour and adds no padding, so the
 * caller controls spacing around it.
 */
@Composable
fun SectionHeader(title: String) {
    val semantic = PNSemanticTheme.colors
    Text(
        text = title,
        style = PNRedesignTypography.blockName,
        color = semantic.textPrimary,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Lays out three rows of two buttons plus a full-width export button at the bottom. The parameter
 * order does not match the visual order: deposit is shown first but onDepositClick is the last
 * parameter, so calling with named arguments avoids wiring a tap to the wrong action.
 */
@Composable
fun ActionButtons(
    onWithdrawClick: () -> Unit,
    onBuyPositionClick: () -> Unit,
    onConvertClick: () -> Unit,
    onArbitrageClick: () -> Unit,
    onMarketClick: () -> Unit,
    onExportClick: () -> Unit,
    onDepositClick: () -> Unit
) {
    // The same gapXSmall value spaces the rows vertically and the buttons horizontally, which
    // keeps the grid even in both directions.
    Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) on both buttons in a row splits the width left after the gap equally, so
            // the two halves stay the same size whatever their label length.
            PNRedesignButton(
                text = stringResource(R.string.investor_deposit),
                onClick = onDepositClick,
                modifier = Modifier.weight(1f),
                size = PNRedesignButtonSize.Sm
            )
            PNRedesignButton(
                text = stringResource(R.string.investor_withdraw),
                onClick = onWithdrawClick,
                modifier = Modifier.weight(1f),
                size = PNRedesignButtonSize.Sm
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            verticalAlignment = Alignment.Top
        ) {
            PNRedesignButton(
                text = stringResource(R.string.investor_buy_share),
                onClick = onBuyPositionClick,
                modifier = Modifier.weight(1f),
                size = PNRedesignButtonSize.Sm
            )
            PNRedesignButton(
                text = stringResource(R.string.investor_market),
                onClick = onMarketClick,
                modifier = Modifier.weight(1f),
                size = PNRedesignButtonSize.Sm
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            verticalAlignment = Alignment.Top
        ) {
            // Convert uses the Secondary variant while its row partner, arbitrage, keeps the
            // default variant, so the two buttons in this row differ in look.
            PNRedesignButton(
                text = stringResource(R.string.investor_convert),
                onClick = onConvertClick,
                modifier = Modifier.weight(1f),
                variant = PNRedesignButtonVariant.Secondary,
                size = PNRedesignButtonSize.Sm
            )
            PNRedesignButton(
                text = stringResource(R.string.investor_arbitrage),
                onClick = onArbitrageClick,
                modifier = Modifier.weight(1f),
                size = PNRedesignButtonSize.Sm
            )
        }
        // This button sits in the Column rather than a Row, so it has no weight and uses
        // fillMaxWidth to span the whole width below the grid.
        PNRedesignButton(
            text = stringResource(R.string.investor_export),
            onClick = onExportClick,
            modifier = Modifier.fillMaxWidth(),
            variant = PNRedesignButtonVariant.Secondary,
            size = PNRedesignButtonSize.Sm
        )
    }
}

/**
 * Shows a centred card that prompts buying a first share; its only interactive element forwards
 * taps to onBuyPositionClick.
 */
@Composable
fun EmptyInvestorCta(onBuyPositionClick: () -> Unit) {
    val semantic = PNSemanticTheme.colors
    val strokes = LocalPNRedesignStrokes.current
    // The theme decides the card border: in dark theme the basic stroke is used, in light theme
    // the accent stroke.
    val isDarkTheme = LocalPNRedesignColors.current.isDark
    PNRedesignBlock(
        strokeBrush = if (isDarkTheme) strokes.basic else strokes.accent
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)
        ) {
            // The headline uses the number typography in the accent colour, which makes it the
            // most prominent text in the card.
            Text(
                text = stringResource(R.string.investor_start_earning),
                style = PNRedesignTypography.number,
                color = semantic.accent,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = stringResource(R.string.investor_start_earning_desc),
                style = PNRedesignTypography.hint,
                color = semantic.textSecondary,
                textAlign = TextAlign.Center
            )
            PNRedesignButton(
                text = stringResource(R.string.investor_buy_first_share),
                onClick = onBuyPositionClick,
                modifier = Modifier.fillMaxWidth()
            )
            // The price note sits below the button in the muted colour, so it reads as secondary
            // to the call to action.
            Text(
                text = stringResource(R.string.investor_price_info),
                style = PNRedesignTypography.hint,
                color = semantic.textMuted
            )
        }
    }
}

/**
 * Promotes the premium offer in a card that always uses the accent stroke, unlike
 * EmptyInvestorCta, which changes stroke by theme; its button reuses onBuyPositionClick.
 */
@Composable
fun PremiumPromoCard(onBuyPositionClick: () -> Unit) {
    val semantic = PNSemanticTheme.colors
    val strokes = LocalPNRedesignStrokes.current
    PNRedesignBlock(
        strokeBrush = strokes.accent
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(
                text = stringResource(R.string.premium_promo_title),
                style = PNRedesignTypography.sectionTitle,
                color = semantic.accent,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = stringResource(R.string.premium_promo_desc),
                style = PNRedesignTypography.hint,
                color = semantic.textSecondary
            )
            PNRedesignButton(
                text = stringResource(R.string.premium_promo_cta),
                onClick = onBuyPositionClick,
                modifier = Modifier.fillMaxWidth(),
                variant = PNRedesignButtonVariant.Secondary,
                size = PNRedesignButtonSize.Sm
            )
        }
    }
}

/**
 * Lets the user pick a period and a revenue source, then calls onExport with the period value and
 * the source id, where null means all sources. The dialog never closes itself: both cancel and
 * outside dismissal go to onDismiss, and the caller must hide it after exporting. isExporting only
 * drives the confirm button's loading state.
 */
@Composable
fun InvestorExportDialog(
    sources: List<InvestorSourceDto>,
    isExporting: Boolean,
    onDismiss: () -> Unit,
    onExport: (String, Int?) -> Unit
) {
    val semantic = PNSemanticTheme.colors
    // Remembering the date keeps the period values fixed while the dialog is shown, even if
    // recomposition happens after the month changes.
    val today = remember { LocalDate.now() }
    // 1-based quarter of the current month
    val currentQuarter = (today.monthValue - 1) / 3 + 1
    // Builds four distinct values: "yyyy-MM", "<year>-Q<n>", the plain year and "all". For month
    // 11 the quarter is (11 - 1) / 3 + 1 = 4; for month 3 it is (2) / 3 + 1 = 1.
    val periodOptions = listOf(
        ExportPeriodOption(
            value = today.format(DateTimeFormatter.ofPattern("yyyy-MM")),
            label = stringResource(R.string.investor_export_current_month)
        ),
        ExportPeriodOption(
            value = "${today.year}-Q$currentQuarter",
            label = stringResource(R.string.investor_export_current_quarter)
        ),
        ExportPeriodOption(
            value = today.year.toString(),
            label = stringResource(R.string.investor_export_current_year)
        ),
        ExportPeriodOption(
            value = "all",
            label = stringResource(R.string.investor_export_all_time)
        )
    )
    // The list is rebuilt on every composition, but data-class and list equality make the key
    // stable. The selection resets to the current month only when a value or label changes, for
    // example after a locale change.
    var selectedPeriod by remember(periodOptions) { mutableStateOf(periodOptions.first().value) }
    // When sources is unequal to the previous list, the selection goes back to null (all sources),
    // so an id from an old list is not kept.
    var selectedSourceId by remember(sources) { mutableStateOf<Int?>(null) }

    PNRedesignDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            PNRedesignButton(
                text = stringResource(R.string.investor_export),
                onClick = { onExport(selectedPeriod, selectedSourceId) },
                loading = isExporting,
                size = PNRedesignButtonSize.Sm
            )
        },
        dismissButton = {
            PNRedesignButton(
                text = stringResource(R.string.investor_cancel),
                onClick = onDismiss,
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm
            )
        },
        title = {
            Text(
                text = stringResource(R.string.investor_export_title),
                style = PNRedesignTypography.blockName,
                color = semantic.textPrimary,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall)) {
                Text(
                    text = stringResource(R.string.investor_export_format_hint),
                    style = PNRedesignTypography.hint,
                    color = semantic.textSecondary
                )
                Text(
                    text = stringResource(R.string.investor_period),
                    style = PNRedesignTypography.label,
                    color = semantic.textSecondary
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)
                ) {
                    // A chip is selected when its value equals selectedPeriod. Because the four
                    // values differ, exactly one period chip is highlighted.
                    periodOptions.forEach { option ->
                        PNRedesignFilterChip(
                            selected = selectedPeriod == option.value,
                            onClick = { selectedPeriod = option.value },
                            label = option.label
                        )
                    }
                }
                Text(
                    text = stringResource(R.string.investor_revenue_sources),
                    style = PNRedesignTypography.label,
                    color = semantic.textSecondary
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)
                ) {
                    // The "all" chip stands for null, which is also the starting selection, so no
                    // source filter is sent unless the user picks a source.
                    PNRedesignFilterChip(
                        selected = selectedSourceId == null,
                        onClick = { selectedSourceId = null },
                        label = stringResource(R.string.hints_filter_all)
                    )
                    // Source chips are matched by sourceId, so two sources with the same id would
                    // both appear selected; each chip shows the source's safeName.
                    sources.forEach { source ->
                        PNRedesignFilterChip(
                            selected = selectedSourceId == source.sourceId,
                            onClick = { selectedSourceId = source.sourceId },
                            label = source.safeName
                        )
                    }
                }
            }
        },
        icon = {
            Icon(Icons.Default.Download, "Export", tint = semantic.accent)
        }
    )
}

/** One export period: [value] is sent to the export request, [label] is shown on the chip. */
internal data class ExportPeriodOption(
    val value: String,
    val label: String,
)
