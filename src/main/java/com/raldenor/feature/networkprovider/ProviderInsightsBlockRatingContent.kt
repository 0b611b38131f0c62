/*
 * Composes weekly earnings, pending earnings and the average rating as three cells with dividers
 * inside the supplied ColumnScope. The loading flag blanks only the two earnings values, and the
 * rating cell ignores it.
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

internal class ProviderInsightsBlockRatingContent(
    private val providerEarningsLoading: Boolean,
    private val providerEarningsWeek: Double,
    private val pnColors: PNRedesignColorScheme,
    private val colors: PNSemanticColors,
    private val scope: ColumnScope,
    private val providerPending: Double,
    private val avgRating: Double,
) {
    @Composable
    operator fun invoke() {
        with(scope) {
            InsightCell(
                label = stringResource(R.string.provider_insights_earnings_week),
                value = if (providerEarningsLoading) "—" else formatEarning(providerEarningsWeek),
                valueColor = if (providerEarningsWeek > 0) pnColors.primaryCyan else colors.textMuted,
                modifier = Modifier.weight(1f),
            )
            InsightDivider()
            // A pending amount above zero uses the warning colour rather than cyan, and the PNODE
            // suffix is added only once loading has finished.
            InsightCell(
                label = stringResource(R.string.provider_pending_earnings),
                value = if (providerEarningsLoading) "—"
                        else formatEarning(providerPending) + " PNODE",
                valueColor = if (providerPending > 0) colors.warning else colors.textMuted,
                modifier = Modifier.weight(1f),
            )
            InsightDivider()
            // The rating is shown to one decimal with Locale.US, and zero or below shows a dash.
            InsightCell(
                label = stringResource(R.string.provider_insights_rating),
                value = if (avgRating > 0)
                    String.format(Locale.US, "%.1f", avgRating)
                else "—",
                valueColor = when {
                    avgRating >= 4.5 -> colors.success
                    avgRating >= 3.0 -> colors.warning
                    avgRating > 0 -> colors.error
                    else -> colors.textMuted
                },
                modifier = Modifier.weight(1f),
            )
        }
    }
}
