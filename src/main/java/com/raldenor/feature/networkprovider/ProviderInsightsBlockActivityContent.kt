package com.raldenor.feature.networkprovider

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNSemanticColors

/**
 * Fills one block of four activity cells, separated by dividers, from values captured at
 * construction.
 */
internal class ProviderInsightsBlockActivityContent(
    private val isMining: Boolean,
    private val fColors: PNSemanticColors,
    private val fScope: ColumnScope,
    private val fStreak: Int,
    private val fHasStreakBonus: Boolean,
    private val fTopPercent: Int,
    private val fHasTopRankBonus: Boolean,
    private val fPnColors: PNRedesignColorScheme,
    private val fMultiplierLabel: String,
    private val fStreakMultiplier: Float,
) {
    @Composable
    operator fun invoke() {
        // Modifier.weight is only available inside ColumnScope, so the cells are built with the
        // captured scope as receiver. Each weight of 1f gives the four cells equal shares of the
        // space left over.
        with(fScope) {
            InsightCellWithIcon(
                icon = Icons.Default.Bolt,
                label = stringResource(R.string.provider_insights_mining),
                value = if (isMining) stringResource(R.string.provider_insights_mining_active)
                        else stringResource(R.string.provider_insights_mining_inactive),
                valueColor = if (isMining) fColors.success else fColors.textMuted,
                modifier = Modifier.weight(1f),
            )
            InsightDivider()
            // A negative streak shows a dash, while zero and above show the day count.
            InsightCellWithIcon(
                icon = Icons.Default.LocalFireDepartment,
                label = stringResource(R.string.provider_insights_streak),
                value = if (fStreak < 0) "—"
                        else stringResource(R.string.provider_insights_streak_days_value, fStreak),
                valueColor = if (fHasStreakBonus) fColors.warning else fColors.textPrimary,
                modifier = Modifier.weight(1f),
            )
            InsightDivider()
            InsightCellWithIcon(
                icon = Icons.Default.Star,
                label = stringResource(R.string.provider_insights_top),
                value = stringResource(R.string.provider_insights_top_percent_value, fTopPercent),
                valueColor = if (fHasTopRankBonus) fPnColors.primaryCyan else fColors.textPrimary,
                modifier = Modifier.weight(1f),
            )
            InsightDivider()
            // Highlighted only when the multiplier is strictly above 1, so exactly 1f stays muted.
            InsightCellWithIcon(
                icon = Icons.Default.TrendingUp,
                label = stringResource(R.string.provider_insights_bonus),
                value = fMultiplierLabel,
                valueColor = if (fStreakMultiplier > 1f) fColors.success else fColors.textMuted,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
