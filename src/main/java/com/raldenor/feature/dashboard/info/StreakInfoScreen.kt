/*
 * Builds an info page about the user's streak from the dashboard view model's state.
 * StreakInfoScreen reads that state once per recomposition and derives a few clamped values from
 * it: the streak, the days left to the next milestone and the bonus percentage. It then fills the
 * content slot of PNInfoPageTemplate with stat cards, a table of bonus levels, a milestone
 * checklist and fixed warning and tip text. The small row composables take only plain values and
 * read their colours from LocalPNRedesignColors or fixed theme colours, so none of them reads the
 * view model itself.
 */
package com.raldenor.feature.dashboard.info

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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raldenor.core.common.R
import com.raldenor.core.common.util.formatMultiplier
import com.raldenor.core.designsystem.component.PNInfoPageTemplate
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.StreakFire
import com.raldenor.core.designsystem.theme.StreakFireGlow
import com.raldenor.core.designsystem.theme.XPGold
import com.raldenor.core.designsystem.theme.MiningGreen
import com.raldenor.feature.dashboard.DashboardViewModel

import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/**
 * Needs a Hilt-provided DashboardViewModel by default. onNavigateBack is only passed through to
 * the template's back action.
 */
@Composable
fun StreakInfoScreen(
    onNavigateBack: () -> Unit,
    viewModel: DashboardViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state emission
    // recomposes the whole page.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val c = LocalPNRedesignColors.current
    // Clamped so that the range checks, milestone math and checklist never see a negative value.
    // The raw value is still checked below to choose the placeholder text.
    val streak = state.currentStreak.coerceAtLeast(0)
    // First milestone not reached yet; 0 once every milestone is passed.
    val nextMilestone = listOf(3, 7, 14, 30, 60).firstOrNull { it > streak } ?: 0
    // With a streak of 5 the next milestone is 7, so this gives 2. With a streak of 60 or more the
    // milestone is 0, so this is 0 and the next-level card is hidden.
    val daysToNext = if (nextMilestone > 0) nextMilestone - streak else 0
    // A multiplier of 1.25 gives 25. Any multiplier of 1.0 or below gives 0, which hides the
    // earnings-boost card.
    val bonusPct = ((state.streakMultiplier - 1f) * 100).roundToInt().coerceAtLeast(0)

    PNInfoPageTemplate(
        title = stringResource(R.string.info_streak_title),
        heroEmoji = "🔥",
        heroGradient = listOf(StreakFire, XPGold),
        onNavigateBack = onNavigateBack,
    ) {
        InfoStatCard(
            label = stringResource(R.string.info_streak_current),
            value = if (state.currentStreak < 0) "вЂ”" else stringResource(R.string.info_streak_days, streak),
            valueColor = StreakFire,
        )
        // The grace badge and its extra 8dp gap appear only while the state marks the streak as
        // protected by maintenance.
        if (state.streakProtectedByMaintenance) {
            Spacer(Modifier.height(8.dp))
            MaintenanceGraceBadge()
        }
        Spacer(Modifier.height(12.dp))

        InfoStatCard(
            label = stringResource(R.string.info_streak_record),
            value = stringResource(R.string.info_streak_days, state.longestStreak.coerceAtLeast(0)),
            valueColor = XPGold,
        )
        Spacer(Modifier.height(12.dp))

        InfoStatCard(
            label = stringResource(R.string.info_streak_multiplier),
            value = "x${formatMultiplier(state.streakMultiplier)}",
            valueColor = StreakFire,
        )
        Spacer(Modifier.height(12.dp))

        // The label carries the day count and the value is empty, so InfoStatCard draws only the
        // label text.
        if (daysToNext > 0) {
            InfoStatCard(
                label = stringResource(R.string.info_streak_next_level, daysToNext),
                value = "",
                valueColor = c.primaryCyan,
            )
            Spacer(Modifier.height(12.dp))
        }

        // This card follows the same label-only pattern and appears only when the rounded bonus is
        // positive.
        if (bonusPct > 0) {
            InfoStatCard(
                label = stringResource(R.string.info_streak_earnings_boost, bonusPct),
                value = "",
                valueColor = MiningGreen,
            )
            Spacer(Modifier.height(12.dp))
        }
        Spacer(Modifier.height(8.dp))

        SectionTitle("📊 " + stringResource(R.string.info_streak_bonus_table))
        Spacer(Modifier.height(12.dp))

        // Because the streak is clamped to 0 or more, these ranges cover each possible streak
        // exactly once, so exactly one row is highlighted. A streak of 10 highlights only the 7–13
        // row. The bounds must stay in step with the milestone numbers used for nextMilestone.
        val levels = listOf(
            Pair(R.string.info_streak_level_1_2, streak in 0..2),
            Pair(R.string.info_streak_level_3_6, streak in 3..6),
            Pair(R.string.info_streak_level_7_13, streak in 7..13),
            Pair(R.string.info_streak_level_14_29, streak in 14..29),
            Pair(R.string.info_streak_level_30_59, streak in 30..59),
            Pair(R.string.info_streak_level_60_plus, streak >= 60),
        )

        for ((labelRes, isActive) in levels) {
            LevelRow(
                label = stringResource(labelRes),
                isCurrent = isActive,
                activeColor = StreakFire,
            )
            Spacer(Modifier.height(6.dp))
        }
        Spacer(Modifier.height(16.dp))

        SectionTitle("🎯 " + stringResource(R.string.info_streak_milestones_title))
        Spacer(Modifier.height(12.dp))

        // The day numbers here repeat the list used for nextMilestone, so a change to one must be
        // made to both.
        val milestones = listOf(
            Pair(3, stringResource(R.string.info_streak_milestone_3)),
            Pair(7, stringResource(R.string.info_streak_milestone_7)),
            Pair(14, stringResource(R.string.info_streak_milestone_14)),
            Pair(30, stringResource(R.string.info_streak_milestone_30)),
            Pair(60, stringResource(R.string.info_streak_milestone_60)),
        )

        for ((day, desc) in milestones) {
            // A milestone counts as reached once the streak equals or passes its day. At a streak
            // of 7, the rows for 3 and 7 are checked and the rows for 14, 30 and 60 are not.
            MilestoneRow(label = desc, isReached = streak >= day)
            Spacer(Modifier.height(8.dp))
        }
        Spacer(Modifier.height(16.dp))

        SectionTitle("⚠️ " + stringResource(R.string.info_streak_reset_title))
        Spacer(Modifier.height(8.dp))
        WarningText(stringResource(R.string.info_streak_reset_1))
        WarningText(stringResource(R.string.info_streak_reset_2))
        WarningText(stringResource(R.string.info_streak_reset_3))
        WarningText(stringResource(R.string.info_streak_reset_4))
        Spacer(Modifier.height(16.dp))

        SectionTitle("🛡️ " + stringResource(R.string.info_streak_protection_title))
        Spacer(Modifier.height(8.dp))
        TipText(stringResource(R.string.info_streak_protection_1))
        TipText(stringResource(R.string.info_streak_protection_2))
        TipText(stringResource(R.string.info_streak_protection_3))
        TipText(stringResource(R.string.info_streak_protection_4))
        Spacer(Modifier.height(16.dp))

        SectionTitle(stringResource(R.string.info_streak_tip_title))
        Spacer(Modifier.height(8.dp))
        TipText(stringResource(R.string.info_streak_tip_1))
        TipText(stringResource(R.string.info_streak_tip_2))
        TipText(stringResource(R.string.info_streak_tip_3))
        Spacer(Modifier.height(20.dp))
        // A closing banner on a lightly tinted cyan background. It is always shown, whatever the
        // state.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(c.primaryCyan.copy(alpha = 0.12f))
                .padding(16.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "🚀 ${stringResource(R.string.info_streak_motivational)}",
                color = StreakFire,
                fontWeight = FontWeight.Medium,
                style = PNRedesignTypography.infoNote,
            )
        }
    }
}

/**
 * A rounded row that puts the label on the left and an optional bold value on the right. The label
 * gets all the width the value does not use, so long labels wrap instead of pushing the value off
 * the row.
 */
@Composable
fun InfoStatCard(
    label: String,
    value: String,
    valueColor: androidx.compose.ui.graphics.Color,
    modifier: Modifier = Modifier,
) {
                    val c = LocalPNRedesignColors.current
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(c.blockFill.copy(alpha = 0.5f))
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = c.textNote,
            style = PNRedesignTypography.infoNote,
        )
        // Callers pass an empty value to get a label-only card, so no empty Text takes up space.
        if (value.isNotEmpty()) {
            Text(
                text = value,
                color = valueColor,
                fontWeight = FontWeight.Bold,
                style = PNRedesignTypography.blockName,
            )
        }
    }
}

/**
 * A bold heading in the primary text colour. Callers add any emoji prefix themselves.
 */
@Composable
fun SectionTitle(text: String) {
                    val c = LocalPNRedesignColors.current
    Text(
        text = text,
        color = c.textPrimary,
        fontWeight = FontWeight.Bold,
        style = PNRedesignTypography.blockName,
    )
}

/**
 * Draws one row of the bonus table. The current row gets a tinted background, an arrow marker and
 * bold text in activeColor. Other rows draw two spaces in a transparent colour in place of the
 * arrow, so their labels stay indented.
 */
@Composable
private fun LevelRow(label: String, isCurrent: Boolean, activeColor: androidx.compose.ui.graphics.Color) {
                    val c = LocalPNRedesignColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(
                if (isCurrent) activeColor.copy(alpha = 0.12f)
                else c.blockFill.copy(alpha = 0.3f)
            )
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = if (isCurrent) "▶ " else "  ",
            color = if (isCurrent) activeColor else androidx.compose.ui.graphics.Color.Transparent,
        )
        Text(
            text = label,
            color = if (isCurrent) activeColor else c.textNote,
            fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
            style = PNRedesignTypography.infoNote,
        )
    }
}

/**
 * Draws one checklist entry: a 24dp circle showing a check mark or a dot, then the label. When
 * isReached is true, the circle, label and row background all switch to the streak-fire colours.
 */
@Composable
private fun MilestoneRow(label: String, isReached: Boolean) {
                    val c = LocalPNRedesignColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(
                if (isReached) StreakFireGlow
                else c.blockFill.copy(alpha = 0.3f)
            )
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Box(
            modifier = Modifier
                .size(24.dp)
                .clip(androidx.compose.foundation.shape.CircleShape)
                .background(if (isReached) StreakFire else c.disabledDark),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = if (isReached) "✓" else "·",
                color = c.tintWhite,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.width(12.dp))
        Text(
            text = label,
            color = if (isReached) StreakFire else c.textNote,
            style = PNRedesignTypography.infoNote,
        )
    }
}

/**
 * A bulleted line with a fixed lightbulb prefix. Top alignment keeps the prefix level with the
 * first line when the text wraps.
 */
@Composable
fun TipText(text: String) {
                    val c = LocalPNRedesignColors.current
    Row(
        modifier = Modifier.padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = "💡 ",
            style = PNRedesignTypography.infoNote,
        )
        Text(
            text = text,
            color = c.textNote,
            style = PNRedesignTypography.infoNote,
        )
    }
}

/**
 * The same layout as TipText, but with a cross prefix and the theme's error colour for the text.
 */
@Composable
fun WarningText(text: String) {
                    val c = LocalPNRedesignColors.current
    Row(
        modifier = Modifier.padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = "❌ ",
            style = PNRedesignTypography.infoNote,
        )
        Text(
            text = text,
            color = c.error,
            style = PNRedesignTypography.infoNote,
        )
    }
}

/**
 * Shown under the current-streak card while maintenance protects the streak. It takes no
 * parameters: the shield icon and both strings are fixed, and only their colours come from the
 * theme.
 */
@Composable
private fun MaintenanceGraceBadge() {
                    val c = LocalPNRedesignColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(StreakFireGlow)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Box(
            modifier = Modifier
                .size(28.dp)
                .clip(androidx.compose.foundation.shape.CircleShape)
                .background(StreakFire),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text        = "🛡️",
                color       = c.tintWhite,
                fontWeight  = FontWeight.Bold,
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = androidx.compose.ui.res.stringResource(
                    R.string.info_streak_maintenance_protected,
                ),
                color      = StreakFire,
                fontWeight = FontWeight.Bold,
                style      = PNRedesignTypography.infoNote,
            )
            Text(
                text = androidx.compose.ui.res.stringResource(
                    R.string.info_streak_maintenance_protected_hint,
                ),
                color = c.textNote,
                style = PNRedesignTypography.infoNote,
            )
        }
    }
}
