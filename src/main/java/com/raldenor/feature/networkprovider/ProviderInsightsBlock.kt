/*
 * Renders a provider statistics card in Compose: a title, optional pending-earnings and warning
 * badges, then either an empty-state prompt or five rows of labelled metric cells.
 * ProviderInsightsBlock receives every figure as a plain parameter, picks the text and colour for
 * each metric, and lays the cells out through InsightsRow with InsightDivider between them. Cells
 * come from InsightCell or from InsightCellWithIcon, which can also animate a progress bar up from
 * zero when it first appears. formatEarning gives each earning figure four decimals under
 * Locale.US, so the decimal separator does not follow the device locale.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.HourglassBottom
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.common.util.formatMultiplier
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignProgressBar
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

import java.util.Locale

/**
 * Stateless card: it only reads its parameters and the theme, so callers must recompose it with
 * new values to update it. The derived values are the multiplier label, the empty-state flag, the
 * per-metric colours and the two progress fractions.
 */
@Composable
fun ProviderInsightsBlock(
    isMining: Boolean,
    hourlyRate: Double,
    currentStreak: Int,
    topPercent: Int,
    streakMultiplier: Float,
    hasStreakBonus: Boolean,
    hasTopRankBonus: Boolean,
    todayEarned: Double,
    weekEarned: Double,
    monthEarned: Double,
    uptimePercent: Double,
    reliabilityScore: Double,
    onlineNodes: Int,
    totalNodes: Int,
    tasksCompleted: Int,
    tasksFailed: Int,
    averageRating: Double,
    totalReviews: Int,
    isEarningsLoading: Boolean,
    pendingEarnings: Double = 0.0,
    statsWarning: String? = null,
    priceUsd: Double = 0.0,
    streakProtectedByMaintenance: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Two palettes are in play: sem is the semantic theme and pn is the redesign palette. Some
    // cells pick between same-named colours from each, such as sem.warning and pn.warning.
    val sem = PNSemanticTheme.colors
    val pn = LocalPNRedesignColors.current

    // Multiplier label: "x<multiplier>" above the base value, otherwise the base label
    val multiplierLabel = if (streakMultiplier > 1f) {
        "x${formatMultiplier(streakMultiplier)}"
    } else {
        // A multiplier of exactly 1.0 or below counts as no bonus and shows the base label. The
        // same > 1f test picks the multiplier cell's colour further down, so the two checks must
        // change together.
        stringResource(R.string.provider_insights_bonus_base)
    }

    // The empty state needs not mining and every listed figure at zero. Streak, topPercent, node
    // counts, tasksFailed and averageRating are not checked. For example, a stopped provider with
    // tasksFailed = 5 and everything else zero still gets the empty state. Mining alone is enough
    // to show the rows, even when every number is zero.
    val allZero = !isMining && todayEarned == 0.0 && weekEarned == 0.0 && monthEarned == 0.0 && pendingEarnings == 0.0 &&
        uptimePercent == 0.0 && reliabilityScore == 0.0 &&
        tasksCompleted == 0 && totalReviews == 0

    // The content lambda is labelled PNRedesignBlock, and the early return in the empty-state
    // branch depends on that label.
    PNRedesignBlock(modifier = modifier.fillMaxWidth()) {
        Text(
            text = stringResource(R.string.provider_insights_title),
            color = sem.textPrimary,
            fontWeight = FontWeight.Bold,
            style = PNRedesignTypography.blockName
        )

        // Pending Earnings badge (below title, above stats)
        if (pendingEarnings > 0) {
            // The badge appears only for a strictly positive amount. The Pending cell in row 3
            // shows the amount in every case, including zero.
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(sem.warning.copy(alpha = 0.12f))
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.HourglassBottom,
                    contentDescription = "Insight",
                    modifier = Modifier.size(14.dp),
                    tint = sem.warning
                )
                // The label is localised, but the PNODE unit is a fixed suffix. The amount uses
                // the same four-decimal format as the cells.
                Text(
                    text = "${stringResource(R.string.provider_pending_earnings)} ${formatEarning(pendingEarnings)} PNODE",
                    color = sem.warning,
                    style = PNRedesignTypography.label
                )
            }
        }

        // Stats warning badge
        if (statsWarning != null) {
            // Any non-null warning is shown verbatim. Its Text sets no maxLines, so a long message
            // wraps instead of being cut.
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(sem.warning.copy(alpha = 0.12f))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.Error,
                    contentDescription = "Insight",
                    modifier = Modifier.size(14.dp),
                    tint = sem.warning
                )
                Text(
                    text = statsWarning,
                    color = sem.warning,
                    style = PNRedesignTypography.label
                )
            }
        }

        // This spacer sits after both badges and before the empty-state check, so the gap appears
        // above the prompt and above the rows alike.
        Spacer(Modifier.height(12.dp))

        // Empty state: not mining and no stats yet
        if (allZero) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    imageVector = Icons.Default.Bolt,
                    contentDescription = "Insight",
                    modifier = Modifier.size(40.dp),
                    tint = pn.primaryCyan.copy(alpha = 0.5f)
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    text = stringResource(R.string.provider_insights_empty_cta),
                    color = sem.textMuted,
                    textAlign = TextAlign.Center,
                    style = PNRedesignTypography.hint
                )
            }
            // Leaves the block's lambda early, which skips all five rows and the maintenance chip.
            // In the empty state, streakProtectedByMaintenance therefore has no visible effect.
            return@PNRedesignBlock
        }

        // Row 1: Streak | Leaderboard | Multiplier
        InsightsRow {
            // Colour priority runs bonus, then mining, then muted. With hasStreakBonus true and
            // isMining false, the value still uses the warning colour.
            InsightCell(
                label = stringResource(R.string.provider_insights_streak),
                value = "$currentStreak d",
                valueColor = if (hasStreakBonus) sem.warning else if (isMining) sem.textPrimary else sem.textMuted,
                modifier = Modifier.weight(1f)
            )
            InsightDivider()
            // A topPercent of zero or below shows "-". The bonus colour is applied even when the
            // dash is shown.
            InsightCell(
                label = stringResource(R.string.provider_insights_leaderboard),
                value = if (topPercent > 0) "Top $topPercent%" else "-",
                valueColor = if (hasTopRankBonus) sem.accent else sem.textPrimary,
                modifier = Modifier.weight(1f)
            )
            InsightDivider()
            InsightCell(
                label = stringResource(R.string.provider_insights_multiplier),
                value = multiplierLabel,
                valueColor = if (streakMultiplier > 1f) sem.warning else pn.primaryCyan,
                modifier = Modifier.weight(1f)
            )
        }

        // Maintenance grace chip
        if (streakProtectedByMaintenance) {
            Spacer(Modifier.height(8.dp))
            // The chip goes between row 1 and row 2 only when the flag is set. The 8.dp spacer
            // below follows in either case.
            MaintenanceGraceChip()
        }

        Spacer(Modifier.height(8.dp))

        // Row 2: Today | Month
        InsightsRow {
            // While isEarningsLoading is true, the today, month and week cells show an ellipsis in
            // the muted colour. The pending cell in row 3 does not look at this flag.
            InsightCell(
                label = stringResource(R.string.provider_insights_today),
                value = if (isEarningsLoading) "…" else formatEarning(todayEarned),
                valueColor = if (isEarningsLoading) sem.textMuted else pn.warning,
                modifier = Modifier.weight(1f)
            )
            InsightDivider()
            InsightCell(
                label = stringResource(R.string.provider_insights_month),
                value = if (isEarningsLoading) "…" else formatEarning(monthEarned),
                valueColor = if (isEarningsLoading) sem.textMuted else pn.warning,
                modifier = Modifier.weight(1f)
            )
        }

        Spacer(Modifier.height(8.dp))

        // Row 3: Week | Pending | Rating
        InsightsRow {
            InsightCell(
                label = stringResource(R.string.provider_insights_week),
                value = if (isEarningsLoading) "…" else formatEarning(weekEarned),
                valueColor = if (isEarningsLoading) sem.textMuted else pn.warning,
                modifier = Modifier.weight(1f)
            )
            InsightDivider()
            // A positive amount uses the semantic warning colour, and zero or less uses the
            // redesign palette's warning. No progressValue is passed, so this cell draws no bar.
            InsightCellWithIcon(
                icon = Icons.Default.HourglassBottom,
                label = stringResource(R.string.provider_insights_pending),
                value = formatEarning(pendingEarnings),
                valueColor = if (pendingEarnings > 0) sem.warning else pn.warning,
                modifier = Modifier.weight(1f)
            )
            InsightDivider()
            // Shows one decimal after a star under Locale.US, so 4.27 becomes "⭐ 4.3". A rating of
            // zero or below shows "-".
            InsightCell(
                label = stringResource(R.string.provider_insights_rating),
                value = if (averageRating > 0.0) String.format(Locale.US, "⭐ %.1f", averageRating) else "-",
                valueColor = sem.warning,
                modifier = Modifier.weight(1f)
            )
        }

        Spacer(Modifier.height(8.dp))

        // Row 4: Uptime | Reliability | Peers
        InsightsRow {
            // Expects a percentage from 0 to 100, not a fraction, and "%%" prints a literal
            // percent sign. For example, 99.46 shows "99.5%" in the success colour because it is
            // at least 99.0.
            InsightCell(
                label = stringResource(R.string.provider_insights_uptime),
                value = String.format(Locale.US, "%.1f%%", uptimePercent),
                valueColor = if (uptimePercent >= 99.0) sem.success
                    else sem.textPrimary,
                modifier = Modifier.weight(1f)
            )
            InsightDivider()
            // The text is rounded but the colour test uses the raw score. So 94.6 reads "95%" yet
            // stays textPrimary, because 94.6 < 95.0. The bar fraction divides by 100, so 87.0
            // gives 0.87.
            InsightCellWithIcon(
                icon = Icons.Default.Verified,
                label = stringResource(R.string.provider_insights_reliability),
                value = String.format(Locale.US, "%.0f%%", reliabilityScore),
                valueColor = if (reliabilityScore >= 95.0) sem.success else sem.textPrimary,
                modifier = Modifier.weight(1f),
                progressValue = (reliabilityScore / 100.0).toFloat()
            )
            InsightDivider()
            // The bar shows the online share, so 3 online of 4 total gives 0.75. When totalNodes
            // is zero the fraction is forced to 0f instead of dividing.
            InsightCellWithIcon(
                icon = Icons.Default.People,
                label = stringResource(R.string.provider_insights_peers),
                value = "$onlineNodes",
                valueColor = if (onlineNodes > 0) sem.accent else sem.textPrimary,
                modifier = Modifier.weight(1f),
                progressValue = if (totalNodes > 0) onlineNodes.toFloat() / totalNodes else 0f
            )
        }

        Spacer(Modifier.height(8.dp))

        // Row 5: Tasks | Reviews
        InsightsRow {
            // Completed comes first and failed second, so 12 completed and 1 failed reads "12 /
            // 1".
            InsightCell(
                label = stringResource(R.string.provider_insights_tasks),
                value = "$tasksCompleted / $tasksFailed",
                valueColor = sem.textPrimary,
                modifier = Modifier.weight(1f)
            )
            InsightDivider()
            InsightCell(
                label = stringResource(R.string.provider_insights_reviews),
                value = "$totalReviews",
                valueColor = sem.warning,
                modifier = Modifier.weight(1f)
            )
            InsightDivider()
            // Empty placeholder for 3-column layout consistency
            Spacer(Modifier.weight(1f))
        }
    }
}

// Formats an earning amount with 4 decimals, independent of the device locale.
internal fun formatEarning(value: Double): String =
    if (value == 0.0) "0.0000" else String.format(Locale.US, "%.4f", value)

/**
 * Shared rounded, tinted container for one row of cells. Callers place InsightDivider calls
 * between cells themselves.
 */
@Composable
private fun InsightsRow(
    content: @Composable () -> Unit
) {
    // Both the fill colour and its alpha come from the redesign palette, so the row tint follows
    // the active theme.
    val pn = LocalPNRedesignColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(pn.blockFill.copy(alpha = pn.blockFillAlpha))
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        content()
    }
}

/**
 * Puts the bold value above the secondary label, each kept to one line with an ellipsis. The
 * caller sets the cell's width through modifier.
 */
@Composable
internal fun InsightCell(
    label: String,
    value: String,
    valueColor: Color,
    modifier: Modifier = Modifier
) {
    val sem = PNSemanticTheme.colors
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = value,
            color = valueColor,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = PNRedesignTypography.infoNote
        )
        Text(
            text = label,
            color = sem.textSecondary,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = PNRedesignTypography.label
        )
    }
}

/**
 * Like InsightCell, but with an icon above the value. The icon shares the value's colour, so the
 * colour rule chosen by the caller tints both.
 */
@Composable
internal fun InsightCellWithIcon(
    icon: ImageVector,
    label: String,
    value: String,
    valueColor: Color,
    modifier: Modifier = Modifier,
    progressValue: Float? = null
) {
    val sem = PNSemanticTheme.colors
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            imageVector = icon,
            contentDescription = "Insight",
            modifier = Modifier.size(18.dp),
            tint = valueColor
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = value,
            color = valueColor,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = PNRedesignTypography.infoNote
        )
        // The bar and its spacer are composed only when progressValue is non-null. They sit
        // between the value and the label.
        progressValue?.let { target ->
            var hasAppeared by remember { mutableStateOf(false) }
            LaunchedEffect(Unit) { hasAppeared = true }
            // hasAppeared starts false, so the first frame targets 0f. LaunchedEffect(Unit) runs
            // once after the first composition and sets it true, and the bar then eases to the
            // target over 800 ms. The flag stays true afterwards, so later target changes animate
            // from the current value rather than from zero.
            val animated by animateFloatAsState(
                targetValue = if (hasAppeared) target else 0f,
                animationSpec = tween(800, easing = EaseOutCubic),
                label = "insightProgress"
            )
            Spacer(Modifier.height(4.dp))
            PNRedesignProgressBar(
                progress = animated,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
            )
        }
        Text(
            text = label,
            color = sem.textSecondary,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = PNRedesignTypography.label
        )
    }
}

/**
 * Draws a 1.dp by 40.dp vertical line in the border colour at 30% alpha. Its height is fixed and
 * does not follow the height of the cells beside it.
 */
@Composable
internal fun InsightDivider() {
    Box(
        modifier = Modifier
            .width(1.dp)
            .height(40.dp)
            .background(PNSemanticTheme.colors.borderDefault.copy(alpha = 0.3f))
    )
}

/**
 * Chip shown when the streak is protected by maintenance.
 */
@Composable
private fun MaintenanceGraceChip() {
    val sem = PNSemanticTheme.colors
    // Uses the same tinted, rounded style as the badges at the top of the card, but aligns its
    // content to the start.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(sem.warning.copy(alpha = 0.12f))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The emoji sits in its own Text with no colour set, so only the localised text beside it
        // takes the warning colour.
        Text(text = "🛡️ ", style = PNRedesignTypography.infoNote)
        Text(
            text = stringResource(R.string.info_streak_maintenance_protected_short),
            color = sem.warning,
            fontWeight = FontWeight.Bold,
            style = PNRedesignTypography.infoNote
        )
    }
}
