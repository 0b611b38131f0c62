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
    private val fProviderEarningsLoading: Boolean,
    private val fProviderEarningsWeek: Double,
    private val fPnColors: PNRedesignColorScheme,
    private val fColors: PNSemanticColors,
    private val fScope: ColumnScope,
    private val fProviderPending: Double,
    private val fAvgRating: Double,
) {
    @Composable
    operator fun invoke() {
        with(fScope) {
            InsightCell(
                label = stringResource(R.string.provider_insights_earnings_week),
                value = if (fProviderEarningsLoading) "—" else formatEarning(fProviderEarningsWeek),
                valueColor = if (fProviderEarningsWeek > 0) fPnColors.primaryCyan else fColors.textMuted,
                modifier = Modifier.weight(1f),
            )
            InsightDivider()
            // Positive pending amounts use the warning colour rather than cyan. The unit suffix is
            // added after formatting.
            InsightCell(
                label = stringResource(R.string.provider_pending_earnings),
                value = if (fProviderEarningsLoading) "—"
                        else formatEarning(fProviderPending) + " PNODE",
                valueColor = if (fProviderPending > 0) fColors.warning else fColors.textMuted,
                modifier = Modifier.weight(1f),
            )
            InsightDivider()
            InsightCell(
                label = stringResource(R.string.provider_insights_rating),
                value = if (fAvgRating > 0)
                    String.format(Locale.US, "%.1f", fAvgRating)
                else "—",
                valueColor = when {
                    // Branches are tested top-down, so their order matters: 4.5 and up is success,
                    // 3.0 up to 4.5 is warning, and above 0 up to 3.0 is error.
                    fAvgRating >= 4.5 -> fColors.success
                    fAvgRating >= 3.0 -> fColors.warning
                    fAvgRating > 0 -> fColors.error
                    else -> fColors.textMuted
                },
                modifier = Modifier.weight(1f),
            )
        }
    }
}
