/*
 * Composes three earnings cells with dividers between them inside the supplied ColumnScope: today,
 * a second cell built from the same todayEarned value, and the month. While isEarningsLoading is
 * set, each value shows a dash. Colours are still chosen from the amounts, so a positive amount
 * shows cyan even while loading.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNSemanticColors

import java.util.Locale

internal class ProviderInsightsBlockEarningsContent(
    private val isEarningsLoading: Boolean,
    private val todayEarned: Double,
    private val pnColors: PNRedesignColorScheme,
    private val colors: PNSemanticColors,
    private val scope: ColumnScope,
    private val providerEarningsMonth: Double,
) {
    @Composable
    operator fun invoke() {
        with(scope) {
            InsightCell(
                label = stringResource(R.string.provider_insights_earnings_today),
                value = if (isEarningsLoading) "—" else formatEarning(todayEarned),
                valueColor = if (todayEarned > 0) pnColors.primaryCyan else colors.textMuted,
                modifier = Modifier.weight(1f),
            )
            InsightDivider()
            // Unlike its neighbours, this cell formats todayEarned directly to six decimals.
            // Locale.US keeps a dot as the decimal separator whatever the device locale, so 0.5
            // becomes "+0.500000 PNODE".
            InsightCell(
                label = stringResource(R.string.provider_hero_earnings_title),
                value = if (isEarningsLoading) "—"
                        else "+${String.format(Locale.US, "%.6f", todayEarned)} PNODE",
                valueColor = if (todayEarned > 0) pnColors.primaryCyan else colors.textMuted,
                modifier = Modifier.weight(1f),
            )
            InsightDivider()
            InsightCell(
                label = stringResource(R.string.provider_insights_earnings_month),
                value = if (isEarningsLoading) "—" else formatEarning(providerEarningsMonth),
                valueColor = if (providerEarningsMonth > 0) pnColors.primaryCyan else colors.textMuted,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
