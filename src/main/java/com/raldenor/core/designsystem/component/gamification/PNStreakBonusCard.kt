package com.raldenor.core.designsystem.component.gamification

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.raldenor.core.common.util.formatMultiplier
import com.raldenor.core.designsystem.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.XPGold

/**
 * Streak card: the current streak with its tier emoji and multiplier, then either the next tier
 * (its multiplier and the days left) or, when nextTierDays is null, the max-tier note. A zero
 * streak also shows the start hint.
 */
@Composable
fun PNStreakBonusCard(
    currentStreak: Int,
    multiplier: Float,
    nextTierDays: Int?,
    nextTierMultiplier: Float?,
    modifier: Modifier = Modifier,
) {
    val colors = LocalPNRedesignColors.current
    PNRedesignBlock(modifier = modifier, title = stringResource(R.string.gamification_streak_bonus)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = StreakTiers.getCurrentTier(currentStreak).emoji, fontSize = 28.sp)
            val suffix = stringResource(if (currentStreak == 1) R.string.gamification_streak_suffix_one else R.string.gamification_streak_suffix_other)
            Text(text = "$currentStreak $suffix", color = colors.textPrimary, style = PNRedesignTypography.number, modifier = Modifier.weight(1f))
            Text(text = "×${formatMultiplier(multiplier)}", color = XPGold, style = PNRedesignTypography.number)
        }
        if (currentStreak == 0) {
            Text(text = stringResource(R.string.gamification_streak_start_hint), color = colors.textNote, style = PNRedesignTypography.label)
        }
        if (nextTierDays != null && nextTierMultiplier != null) {
            val left = (nextTierDays - currentStreak).coerceAtLeast(0)
            Text(
                text = stringResource(R.string.gamification_streak_next_tier, formatMultiplier(nextTierMultiplier)),
                color = colors.textPrimary,
                style = PNRedesignTypography.hint,
            )
            Text(
                text = stringResource(if (left == 1) R.string.gamification_streak_day_left else R.string.gamification_streak_days_left, left),
                color = colors.textNote,
                style = PNRedesignTypography.label,
            )
        } else {
            Text(text = stringResource(R.string.gamification_streak_max_tier), color = colors.textNote, style = PNRedesignTypography.label)
        }
    }
}
