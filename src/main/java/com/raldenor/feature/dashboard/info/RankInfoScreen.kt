/*
 * Renders the rank information page from the dashboard view model's state. It sorts the user's
 * top-percent position into one of six levels and shows that position, earnings cards, a level
 * ladder, weighted factor bars, bonus tiers and tips inside PNInfoPageTemplate. RankInfoScreen
 * reads the state and passes plain values to the private row and bar helpers below. Those helpers
 * hold no state, so each recomposition redraws them from the latest state snapshot.
 */
package com.raldenor.feature.dashboard.info

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNInfoPageTemplate
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.MiningGreen
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.XPGold
import com.raldenor.feature.dashboard.DashboardViewModel
import java.util.Locale

@Composable
fun RankInfoScreen(
    onNavigateBack: () -> Unit,
    viewModel: DashboardViewModel = hiltViewModel()
) {
    // The state is collected only while the lifecycle is at least STARTED, and every section below
    // is recomputed from this one snapshot on each emission.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val colors = LocalPNRedesignColors.current

    // Each branch is an inclusive upper bound, checked in order, so the first match wins. For
    // example, topPercent 12 fails the checks for 1 and 5 and matches 15, giving veteran. Zero or
    // negative values fall into legend, and anything above 50 falls into newbie.
    val currentRankRes = when {
        state.topPercent <= 1 -> R.string.info_rank_level_legend
        state.topPercent <= 5 -> R.string.info_rank_level_elite
        state.topPercent <= 15 -> R.string.info_rank_level_veteran
        state.topPercent <= 30 -> R.string.info_rank_level_experienced
        state.topPercent <= 50 -> R.string.info_rank_level_active
        else -> R.string.info_rank_level_newbie
    }

    PNInfoPageTemplate(
        title = stringResource(R.string.info_rank_title),
        heroEmoji = "🏆",
        heroGradient = listOf(XPGold, colors.primaryCyan),
        onNavigateBack = onNavigateBack,
    ) {
        Box(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(colors.blockFill)
                .padding(vertical = 32.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    stringResource(R.string.info_rank_position, state.topPercent),
                    color = colors.textPrimary, fontWeight = FontWeight.Bold,
                    style = PNRedesignTypography.number
                )
                Spacer(Modifier.height(4.dp))
                Text(stringResource(currentRankRes), color = colors.textNote,
                    style = PNRedesignTypography.blockName)
            }
        }

        Spacer(Modifier.height(16.dp))
        // Locale.US keeps the decimal separator a dot whatever the device locale, so 3.456 renders
        // as "3.46 PNODE".
        InfoStatCard(stringResource(R.string.info_rank_earnings),
            "%.2f PNODE".format(Locale.US, state.userDailyEarnings), MiningGreen)
        Spacer(Modifier.height(12.dp))
        InfoStatCard(stringResource(R.string.info_rank_avg),
            "%.2f PNODE".format(Locale.US, state.avgDailyEarnings), LocalPNRedesignColors.current.textNote)

        Spacer(Modifier.height(20.dp))
        SectionTitle("🏅 " + stringResource(R.string.info_rank_level_title))
        // The ladder's flags must agree with the when block above. For whole-number positions,
        // exactly one flag is true: 5 fails "<= 1" and lands in 2..5, matching elite in both
        // places. If one set of bounds is changed without the other, the highlighted row and the
        // headline level can disagree.
        Spacer(Modifier.height(12.dp))

        (listOf(
            R.string.info_rank_level_legend to (state.topPercent <= 1),
            R.string.info_rank_level_elite to (state.topPercent in 2..5),
            R.string.info_rank_level_veteran to (state.topPercent in 6..15),
            R.string.info_rank_level_experienced to (state.topPercent in 16..30),
            R.string.info_rank_level_active to (state.topPercent in 31..50),
            R.string.info_rank_level_newbie to (state.topPercent > 50)
        )).forEach { (res, isCurrent) ->
            RankLevelRow(stringResource(res), isCurrent, XPGold)
            Spacer(Modifier.height(6.dp))
        }

        Spacer(Modifier.height(16.dp))
        SectionTitle("📊 " + stringResource(R.string.info_rank_factors_title))
        // These weights are fixed constants, not state, and they add up to 1.0. Each one is drawn
        // as a fraction of the full track width, so the uptime bar fills 40% of its row.
        Spacer(Modifier.height(12.dp))

        (listOf(
            R.string.info_rank_factor_uptime to 0.4f,
            R.string.info_rank_factor_tasks to 0.25f,
            R.string.info_rank_factor_streak to 0.15f,
            R.string.info_rank_factor_resources to 0.1f,
            R.string.info_rank_factor_referrals to 0.1f
        )).forEach { (res, weight) ->
            FactorBar(stringResource(res), weight, XPGold)
            Spacer(Modifier.height(8.dp))
        }

        Spacer(Modifier.height(16.dp))
        SectionTitle("🎁 " + stringResource(R.string.info_rank_bonus_title))
        // The tiers are tested independently with "<=", so they accumulate. A topPercent of 4
        // activates the top-15 and top-5 rows but not the top-1 row. The list runs from the widest
        // tier to the narrowest.
        Spacer(Modifier.height(12.dp))

        (listOf(15 to stringResource(R.string.info_rank_bonus_top15),
               5 to stringResource(R.string.info_rank_bonus_top5),
               1 to stringResource(R.string.info_rank_bonus_top1))).forEach { (threshold, label) ->
            val isActive = state.topPercent <= threshold
            BonusRow(label, isActive, XPGold)
            Spacer(Modifier.height(8.dp))
        }

        Spacer(Modifier.height(16.dp))
        SectionTitle("📊 " + stringResource(R.string.info_rank_your_stats))
        Spacer(Modifier.height(12.dp))
        // The balance is converted to Double and shown with one decimal place, so 12.345 renders
        // as "12.3". Locale.US fixes the separator as a dot.
        InfoStatCard(stringResource(R.string.info_rank_total_earned),
            "%.1f".format(Locale.US, state.balance.toDouble()), MiningGreen)
        Spacer(Modifier.height(8.dp))
        InfoStatCard(stringResource(R.string.info_rank_tasks_done),
            state.totalTasksCompleted.toString(), XPGold)
        Spacer(Modifier.height(8.dp))
        // This card always shows a fixed dash and reads nothing from state.
        InfoStatCard(stringResource(R.string.info_rank_uptime_pct), "—", LocalPNRedesignColors.current.textNote)

        Spacer(Modifier.height(16.dp))
        SectionTitle("🚀 " + stringResource(R.string.info_rank_tips_title))
        Spacer(Modifier.height(8.dp))
        TipText(stringResource(R.string.info_rank_tip_1))
        TipText(stringResource(R.string.info_rank_tip_2))
        TipText(stringResource(R.string.info_rank_tip_3))
        TipText(stringResource(R.string.info_rank_tip_4))
        TipText(stringResource(R.string.info_rank_tip_5))
        TipText(stringResource(R.string.info_rank_tip_6))
    }
}

/**
 * The current row gets a 12% alpha tint of activeColor, a bold label and an arrow. Other rows use
 * blockFill at 30% alpha with the note text colour and normal weight.
 */
@Composable
private fun RankLevelRow(label: String, isCurrent: Boolean, activeColor: Color) {
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .background(if (isCurrent) activeColor.copy(alpha = 0.12f) else LocalPNRedesignColors.current.blockFill.copy(alpha = 0.3f))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Rows that are not current still emit a two-character prefix, drawn in Transparent, so
        // their labels start after a leading text of the same length as the current row's arrow
        // and space.
        Text(if (isCurrent) "▶ " else "  ", color = if (isCurrent) activeColor else Color.Transparent)
        Text(label, color = if (isCurrent) activeColor else LocalPNRedesignColors.current.textNote,
            fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
            style = PNRedesignTypography.infoNote)
    }
}

/**
 * weight is passed to fillMaxWidth as a fraction, so it is expected to stay between 0 and 1. A
 * weight of 0.25 fills a quarter of the row.
 */
@Composable
private fun FactorBar(label: String, weight: Float, color: Color) {
    Column(Modifier.fillMaxWidth()) {
        Text(label, color = LocalPNRedesignColors.current.textNote, style = PNRedesignTypography.hint)
        Spacer(Modifier.height(4.dp))
        // The outer box is the full-width blockFill track. The inner bar shares its 12dp height
        // and 6dp corners, so the filled part lines up inside the track as a matching pill.
        Box(Modifier.fillMaxWidth().height(12.dp).clip(RoundedCornerShape(6.dp)).background(LocalPNRedesignColors.current.blockFill)) {
            Box(Modifier.fillMaxWidth(weight).height(12.dp).clip(RoundedCornerShape(6.dp)).background(color.copy(alpha = 0.7f)))
        }
    }
}

/**
 * This uses the same tint rule as RankLevelRow. Active tiers are marked with a check emoji and
 * inactive ones with an empty square, and both prefixes are placed in the same string as the
 * label.
 */
@Composable
private fun BonusRow(label: String, isActive: Boolean, activeColor: Color) {
    Box(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .background(if (isActive) activeColor.copy(alpha = 0.12f) else LocalPNRedesignColors.current.blockFill.copy(alpha = 0.3f))
            .padding(12.dp)
    ) {
        Text("${if (isActive) "✅" else "⬜"} $label",
            color = if (isActive) activeColor else LocalPNRedesignColors.current.textNote,
            style = PNRedesignTypography.infoNote)
    }
}
