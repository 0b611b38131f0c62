/*
 * Renders the investor cabinet's headline block: a labelled net income figure, a gross revenue
 * hint, and a row of three period amounts for today, 7 days and 30 days. HeroSection stacks these
 * in a column inside an accent-stroked block and hands each period cell to PeriodChip, which
 * colors its amount by sign. Every amount uses the same text: a dollar sign followed by the value
 * with US-style grouping and two decimals.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.investor_cabinet.R

import java.util.Locale

@Composable
internal fun HeroSection(
    netUsd: Double,
    grossUsd: Double,
    todayUsd: Double,
    week7dUsd: Double,
    month30dUsd: Double
) {
    val colors = PNSemanticTheme.colors
    val strokes = LocalPNRedesignStrokes.current

    PNRedesignBlock(
        strokeBrush = strokes.accent
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.investor_total_net_income),
                color = colors.textSecondary,
                style = PNRedesignTypography.blockName
            )
            // Locale.US keeps comma grouping and a dot decimal whatever the device locale, so
            // 1234567.891 shows as "$1,234,567.89" and -5.0 as "$-5.00".
            Text(
                text = "$${String.format(Locale.US, "%,.2f", netUsd)}",
                color = colors.accent,
                fontWeight = FontWeight.Bold,
                style = PNRedesignTypography.number
            )
            // The formatted gross text is passed as the format argument of the string resource
            // rather than appended, so the resource decides where it sits.
            Text(
                text = stringResource(
                    R.string.investor_system_gross_revenue,
                    "$${String.format(Locale.US, "%,.2f", grossUsd)}"
                ),
                color = colors.textMuted,
                style = PNRedesignTypography.hint
            )
            // Period breakdown
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // With SpaceBetween, the first and last chips touch the row's edges and the middle
                // chip takes the remaining space evenly.
                PeriodChip(stringResource(R.string.investor_period_today), todayUsd)
                PeriodChip(stringResource(R.string.investor_period_7days), week7dUsd)
                PeriodChip(stringResource(R.string.investor_period_30days), month30dUsd)
            }
        }
    }
}

/**
 * Shows one period as a centered label above its amount, formatted like the hero figures.
 */
@Composable
internal fun PeriodChip(label: String, amount: Double) {
    val c = PNSemanticTheme.colors
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = label,
            color = c.textMuted,
            style = PNRedesignTypography.hint
        )
        Text(
            text = "$${String.format(Locale.US, "%,.2f", amount)}",
            color = when {
                // Zero falls to the muted color, and so does NaN, because both comparisons are
                // false for it.
                amount > 0 -> c.success
                amount < 0 -> c.error
                else -> c.textMuted
            },
            fontWeight = FontWeight.SemiBold,
            style = PNRedesignTypography.infoNote
        )
    }
}
