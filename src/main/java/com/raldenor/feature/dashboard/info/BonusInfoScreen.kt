/*
 * Renders a read-only info page about bonus progress from the dashboard view model's state. It
 * derives a remaining count and a bar fraction from bonusProgress and bonusTarget, then fills the
 * shared info page template with stat cards, a proportional bar, a fixed list of level thresholds,
 * cycle text, FAQ entries and tips. BonusLevelRow styles each threshold by whether it is the
 * current target or already passed, and FaqItem lays out one question-and-answer block. The only
 * way out of the screen is onNavigateBack, which is handed to the template.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNInfoPageTemplate
import com.raldenor.core.designsystem.theme.IndigoDark
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.feature.dashboard.DashboardViewModel

import java.util.Locale

@Composable
fun BonusInfoScreen(
    onNavigateBack: () -> Unit,
    viewModel: DashboardViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // page recomposes from fresh state whenever it becomes visible again.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val colors = LocalPNRedesignColors.current

    // Clamped at zero so progress beyond the target never shows a negative count; for example,
    // target 100 with progress 40 gives 60, and progress 130 gives 0.
    val remainingFree = (state.bonusTarget - state.bonusProgress).coerceAtLeast(0)
    // A zero target would make the float division produce infinity or NaN, so it falls back to 0.
    // The clamp keeps the inner bar within the track; for example, 75 of 100 gives 0.75 and 130 of
    // 100 gives 1.0.
    val progressFraction = if (state.bonusTarget > 0)
        (state.bonusProgress.toFloat() / state.bonusTarget).coerceIn(0f, 1f)
    else 0f

    PNInfoPageTemplate(
        title = stringResource(R.string.info_bonus_title),
        headerEmoji = "🎁",
        gradientColors = listOf(IndigoDark, colors.primaryCyan),
        onNavigateBack = onNavigateBack,
    ) {
        // ── Progress stats ────────────────────────────────────────────────────
        InfoStatCard(
            label = stringResource(R.string.info_bonus_progress),
            value = "${state.bonusProgress} / ${state.bonusTarget}",
            valueColor = colors.primaryCyan,
        )

        Spacer(Modifier.height(16.dp))

        // ── Progress bar ──────────────────────────────────────────────────────
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(24.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(colors.blockFill),
        ) {
            // The fill takes progressFraction of the track's width. At 0 its width is zero, so
            // only the blockFill track shows.
            Box(
                modifier = Modifier
                    .fillMaxWidth(progressFraction)
                    .height(24.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(colors.primaryCyan),
            )
        }

        Spacer(Modifier.height(8.dp))

        // Tabular lining figures give every digit the same width, so the number does not shift
        // sideways as the count changes.
        Text(
            text = stringResource(R.string.info_bonus_remaining, remainingFree),
            style = PNRedesignTypography.infoNote.copy(fontFamily = PNFonts.ui, fontFeatureSettings = "tnum, lnum"),
            color = colors.textNote,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )

        Spacer(Modifier.height(16.dp))

        // ── Current multiplier ────────────────────────────────────────────────
        InfoStatCard(
            label = stringResource(R.string.info_bonus_current_multiplier),
            value = "x${"%.1f".format(Locale.US, state.bonusMultiplier)}",
            valueColor = colors.xpGold,
        )

        Spacer(Modifier.height(20.dp))

        // ── All levels ────────────────────────────────────────────────────────
        SectionTitle("🏆 ${stringResource(R.string.info_bonus_levels_title)}")
        Spacer(Modifier.height(12.dp))

        // The thresholds are fixed pairs of label resource and target value. They are compared
        // against state rather than read from it, so a bonusTarget that is not in this list marks
        // no row as current.
        val levels = listOf(
            R.string.info_bonus_level_1 to 50,
            R.string.info_bonus_level_2 to 100,
            R.string.info_bonus_level_3 to 250,
            R.string.info_bonus_level_4 to 500,
            R.string.info_bonus_level_5 to 1000,
        )

        levels.forEach { (labelRes, target) ->
            val isReached = state.bonusProgress >= target
            // Current is decided by exact equality with bonusTarget, so a row can be both current
            // and reached. BonusLevelRow checks isCurrent first, so current styling wins.
            val isCurrent = state.bonusTarget == target
            BonusLevelRow(
                label = stringResource(labelRes),
                isReached = isReached,
                isCurrent = isCurrent,
            )
            // A spacer also follows the last row, so together with the spacer below there is a
            // 22dp gap before the cycle section.
            Spacer(Modifier.height(6.dp))
        }

        Spacer(Modifier.height(16.dp))

        // ── Cycle section ─────────────────────────────────────────────────────
        SectionTitle("🔄 ${stringResource(R.string.info_bonus_cycle_title)}")
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.info_bonus_cycle_desc),
            style = PNRedesignTypography.infoNote,
            color = colors.textNote,
        )

        Spacer(Modifier.height(16.dp))

        // ── FAQ ───────────────────────────────────────────────────────────────
        SectionTitle("❓ ${stringResource(R.string.info_bonus_faq_title)}")
        Spacer(Modifier.height(12.dp))

        FaqItem(
            question = stringResource(R.string.info_bonus_faq_q1),
            answer = stringResource(R.string.info_bonus_faq_a1),
        )
        Spacer(Modifier.height(8.dp))
        FaqItem(
            question = stringResource(R.string.info_bonus_faq_q2),
            answer = stringResource(R.string.info_bonus_faq_a2),
        )
        Spacer(Modifier.height(8.dp))
        FaqItem(
            question = stringResource(R.string.info_bonus_faq_q3),
            answer = stringResource(R.string.info_bonus_faq_a3),
        )

        Spacer(Modifier.height(16.dp))

        // ── How to use ────────────────────────────────────────────────────────
        SectionTitle(stringResource(R.string.info_bonus_how_title))
        Spacer(Modifier.height(8.dp))
        TipText(stringResource(R.string.info_bonus_how_1))
        TipText(stringResource(R.string.info_bonus_how_2))
        TipText(stringResource(R.string.info_bonus_how_3))
    }
}

/**
 * Background, prefix and text colour all use the same precedence: current beats reached, and
 * reached beats neither. A flag combination therefore never mixes two styles. Bold weight is
 * reserved for the current row.
 */
@Composable
private fun BonusLevelRow(label: String, isReached: Boolean, isCurrent: Boolean) {
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(
                when {
                    isCurrent -> colors.primaryCyan.copy(alpha = 0.16f)
                    isReached -> colors.xpGold.copy(alpha = 0.12f)
                    else -> colors.blockFill.copy(alpha = 0.3f)
                },
            )
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val prefix = when {
            isCurrent -> "▶ "
            isReached -> "✅ "
            else -> "⬜ "
        }
        // The prefix is its own Text with default styling, so the marker keeps its size while the
        // label uses infoNote.
        Text(prefix)
        Text(
            text = label,
            style = PNRedesignTypography.infoNote,
            color = when {
                isCurrent -> colors.primaryCyan
                isReached -> colors.xpGold
                else -> colors.textNote
            },
            fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
        )
    }
}

/**
 * Stacks a bold question in the primary text colour over the answer in the note colour, on the
 * same translucent block used for unreached level rows. The "Q: " and "A: " prefixes are literal
 * strings, not resources.
 */
@Composable
private fun FaqItem(question: String, answer: String) {
    val colors = LocalPNRedesignColors.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(colors.blockFill.copy(alpha = 0.3f))
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Q: $question",
            style = PNRedesignTypography.infoNote,
            color = colors.textPrimary,
            fontWeight = FontWeight.Bold,
        )
        // The 4dp gap separates the question from the answer inside the block, while the
        // surrounding 12dp padding spaces both from the rounded edge.
        Spacer(Modifier.height(4.dp))
        Text(
            text = "A: $answer",
            style = PNRedesignTypography.infoNote,
            color = colors.textNote,
        )
    }
}
