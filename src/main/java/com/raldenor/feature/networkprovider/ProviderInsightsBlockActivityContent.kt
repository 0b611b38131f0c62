/*
 * Renders four labelled stat cells for mining state, streak, top-rank percentage and bonus
 * multiplier into the ColumnScope passed in, with dividers between them. Every input is held as a
 * constructor field, so invoke takes no arguments and reads only those fields and string
 * resources. Each cell picks its colour from a flag or threshold, usually on that same input.
 */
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

internal class ProviderInsightsBlockActivityContent(
    private val isMining: Boolean,
    private val colors: PNSemanticColors,
    private val scope: ColumnScope,
    private val streak: Int,
    private val hasStreakBonus: Boolean,
    private val topPercent: Int,
    private val hasTopRankBonus: Boolean,
    private val pnColors: PNRedesignColorScheme,
    private val multiplierLabel: String,
    private val streakMultiplier: Float,
) {
    @Composable
    operator fun invoke() {
        // The receiver is needed so that Modifier.weight resolves to ColumnScope.weight. Each cell
        // gets weight 1f, so the four cells share the column's free height equally.
        with(scope) {
            InsightCellWithIcon(
                icon = Icons.Default.Bolt,
                label = stringResource(R.string.provider_insights_mining),
                value = if (isMining) stringResource(R.string.provider_insights_mining_active)
                        else stringResource(R.string.provider_insights_mining_inactive),
                valueColor = if (isMining) colors.success else colors.textMuted,
                modifier = Modifier.weight(1f),
            )
            InsightDivider()
            // A negative streak shows a dash instead of a day count, but zero still goes through
            // the formatted string as 0. The warning colour follows hasStreakBonus alone, not the
            // streak value.
            InsightCellWithIcon(
                icon = Icons.Default.LocalFireDepartment,
                label = stringResource(R.string.provider_insights_streak),
                value = if (streak < 0) "—"
                        else stringResource(R.string.provider_insights_streak_days_value, streak),
                valueColor = if (hasStreakBonus) colors.warning else colors.textPrimary,
                modifier = Modifier.weight(1f),
            )
            InsightDivider()
            // topPercent is passed to the string as it is, with no range check, and the cyan
            // highlight depends only on hasTopRankBonus.
            InsightCellWithIcon(
                icon = Icons.Default.Star,
                label = stringResource(R.string.provider_insights_top),
                value = stringResource(R.string.provider_insights_top_percent_value, topPercent),
                valueColor = if (hasTopRankBonus) pnColors.primaryCyan else colors.textPrimary,
                modifier = Modifier.weight(1f),
            )
            InsightDivider()
            // The text comes ready-made in multiplierLabel, while the colour tests
            // streakMultiplier. At 1.0 the cell stays muted, and any value above it, such as 1.1,
            // turns it green.
            InsightCellWithIcon(
                icon = Icons.Default.TrendingUp,
                label = stringResource(R.string.provider_insights_bonus),
                value = multiplierLabel,
                valueColor = if (streakMultiplier > 1f) colors.success else colors.textMuted,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
