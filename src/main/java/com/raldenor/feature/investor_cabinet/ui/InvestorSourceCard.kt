/*
 * Renders two cards for the investor cabinet: one revenue source with its total, recent trend and
 * an optional list of daily earnings, and one wallet balance with its approximate USD value.
 * SourceCard gets its title from localizedSourceName and keeps no expansion state of its own. The
 * caller passes isExpanded and the history list, and a tap anywhere on the card calls onToggle so
 * the caller can flip the state and recompose. All numbers are formatted with Locale.US, so
 * decimal and grouping separators stay the same whatever the device locale is.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingDown
import androidx.compose.material.icons.automirrored.filled.TrendingFlat
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.model.response.investor.DailyEarningDto
import com.raldenor.core.network.model.response.investor.InvestorBalanceDto
import com.raldenor.core.network.model.response.investor.InvestorSourceDto
import com.raldenor.feature.investor_cabinet.R

import java.util.Locale

/**
 * Stateless card: expansion is driven only by isExpanded, and the default empty history means an
 * expanded card shows the no-data placeholder until the caller supplies entries.
 */
@Composable
fun SourceCard(
    source: InvestorSourceDto,
    isExpanded: Boolean = false,
    history: List<DailyEarningDto> = emptyList(),
    onToggle: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val semantic = PNSemanticTheme.colors
    val strokes = LocalPNRedesignStrokes.current
    val isDark = LocalPNRedesignColors.current.isDark
    // The trend falls into one of three cases, and that case picks the colour, icon and
    // accessibility label together. Zero is matched exactly, so 0.04 counts as positive and is
    // rendered as "+0.0%". A NaN matches neither test and falls into the negative branch.
    val isPositive = source.recentTrendPercent > 0
    val isNeutral  = source.recentTrendPercent == 0.0
    val localizedName = localizedSourceName(source)
    val trendColor = when {
        isPositive -> semantic.success
        isNeutral  -> semantic.textMuted
        else       -> semantic.error
    }
    val trendIcon = when {
        isPositive -> Icons.AutoMirrored.Filled.TrendingUp
        isNeutral  -> Icons.AutoMirrored.Filled.TrendingFlat
        else       -> Icons.AutoMirrored.Filled.TrendingDown
    }
    val trendLabel = when {
        isPositive -> stringResource(R.string.investor_cd_trend_up)
        isNeutral  -> stringResource(R.string.investor_cd_trend_flat)
        else       -> stringResource(R.string.investor_cd_trend_down)
    }

    // The whole block is clickable, so taps on the name, total or history rows all toggle
    // expansion. The stroke is basic in dark theme and accent otherwise.
    PNRedesignBlock(
        modifier = modifier.clickable { onToggle() },
        strokeBrush = if (isDark) strokes.basic else strokes.accent
    ) {
        // Stacks the name row, the total, the trend and the optional history with gapXSmall
        // between them. The total uses grouping, so 1234.5 is shown as "$1,234.50".
        Column(
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            horizontalAlignment = Alignment.Start
        ) {
            // Source name + expand chevron
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets a long name take only the width left beside the chevron,
                // wrapping to two lines before it ends in an ellipsis.
                Text(
                    text = localizedName,
                    style = PNRedesignTypography.hint,
                    color = semantic.textSecondary,
                    modifier = Modifier.weight(1f),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // The arrow points up while expanded and down while collapsed, reflecting only the
                // passed flag.
                Icon(
                    imageVector = if (isExpanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                    contentDescription = if (isExpanded) "Collapse" else "Expand",
                    modifier = Modifier.size(PNRedesignSpacing.iconSizeSm),
                    tint = semantic.textMuted
                )
            }

            // Total USD
            Text(
                text = "$" + String.format(Locale.US, "%,.2f", source.totalRevenueUsd),
                style = PNRedesignTypography.infoNote,
                color = semantic.textPrimary,
                fontWeight = FontWeight.Bold
            )

            // Trend
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // The icon's contentDescription is the localized trend label, so screen readers
                // announce the direction even though the percentage text is read separately.
                Icon(
                    imageVector = trendIcon,
                    contentDescription = trendLabel,
                    modifier = Modifier.size(PNRedesignSpacing.iconSizeSm),
                    tint = trendColor
                )
                Spacer(Modifier.width(PNRedesignSpacing.gapXSmall))
                // Only positive values get an explicit "+", because format already adds a minus to
                // negatives. For example, 12.5 gives "+12.5%", 0.0 gives "0.0%" and -3.0 gives
                // "-3.0%".
                val percentLabel = (if (isPositive) "+" else "") + String.format(Locale.US, "%.1f", source.recentTrendPercent) + "%"
                Text(
                    text       = percentLabel,
                    style      = PNRedesignTypography.hint,
                    color      = trendColor,
                    fontWeight = FontWeight.SemiBold
                )
            }

            // History is composed only while expanded. An empty list shows the fixed placeholder
            // line instead of an empty column.
            if (isExpanded) {
                if (history.isEmpty()) {
                    Text(
                        text = "Нет данных за последние 30 дней",
                        style = PNRedesignTypography.hint,
                        color = semantic.textMuted,
                        modifier = Modifier.padding(top = PNRedesignSpacing.gapXSmall)
                    )
                } else {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(top = PNRedesignSpacing.gapXSmall),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Shows the last seven entries in the order the list already has, with no
                        // sorting here. A list shorter than seven is shown whole.
                        history.takeLast(7).forEach { day ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.Top
                            ) {
                                // A null date becomes an empty string, so the row and its amount
                                // are still shown.
                                Text(text = day.date ?: "", style = PNRedesignTypography.hint, color = semantic.textMuted)
                                // Daily amounts use four decimals and no grouping, unlike the card
                                // total. For example, 0.5 gives "$0.5000".
                                Text(
                                    text = "$" + String.format(Locale.US, "%.4f", day.totalUsd),
                                    style = PNRedesignTypography.hint,
                                    color = semantic.textPrimary,
                                    fontWeight = FontWeight.SemiBold
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Source ids 1 to 12 map to bundled string resources. Any other id, including zero or a negative,
 * falls back to the DTO's safeName. It must be composable because stringResource reads the current
 * resources during composition.
 */
@Composable
fun localizedSourceName(source: InvestorSourceDto): String =
    when (source.sourceId) {
        1 -> stringResource(R.string.investor_source_name_1)
        2 -> stringResource(R.string.investor_source_name_2)
        3 -> stringResource(R.string.investor_source_name_3)
        4 -> stringResource(R.string.investor_source_name_4)
        5 -> stringResource(R.string.investor_source_name_5)
        6 -> stringResource(R.string.investor_source_name_6)
        7 -> stringResource(R.string.investor_source_name_7)
        8 -> stringResource(R.string.investor_source_name_8)
        9 -> stringResource(R.string.investor_source_name_9)
        10 -> stringResource(R.string.investor_source_name_10)
        11 -> stringResource(R.string.investor_source_name_11)
        12 -> stringResource(R.string.investor_source_name_12)
        else -> source.safeName
    }

// ─── BalanceCard ─────────────────────────────────────────────────────────────

@Composable
fun BalanceCard(
    balance: InvestorBalanceDto,
) {
    // BalanceCard passes no strokeBrush and no click handling, so the block uses its default
    // border and ignores taps.
    val semantic = PNSemanticTheme.colors

    PNRedesignBlock {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The left group pairs the wallet icon, whose description is the localized wallet
            // label, with the currency text from safeCurrency.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Icon(
                    imageVector = Icons.Default.AccountBalanceWallet,
                    contentDescription = stringResource(R.string.investor_wallet),
                    tint = semantic.accent,
                    modifier = Modifier.size(PNRedesignSpacing.iconSizeMd)
                )
                Spacer(Modifier.width(PNRedesignSpacing.gapXSmall))
                Text(
                    text = balance.safeCurrency,
                    style = PNRedesignTypography.infoNote,
                    color = semantic.textPrimary,
                    fontWeight = FontWeight.Bold
                )
            }

            // The right column is end-aligned so the amount and its USD estimate line up on the
            // card's trailing edge.
            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.Top
            ) {
                // The raw amount is shown with four decimals and no grouping. For example, 12.5
                // gives "12.5000".
                Text(
                    text = String.format(Locale.US, "%.4f", balance.amount),
                    style = PNRedesignTypography.number,
                    color = semantic.textPrimary,
                    fontWeight = FontWeight.Medium
                )
                // The USD value is prefixed with "~$" to mark it as an estimate and uses two
                // decimals without grouping. For example, 1234.5 gives "~$1234.50".
                Text(
                    text = "~$" + String.format(Locale.US, "%.2f", balance.usdValue),
                    style = PNRedesignTypography.hint,
                    color = semantic.textSecondary
                )
            }
        }
    }
}
