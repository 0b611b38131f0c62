/*
 * Renders one challenge progress block: a row with the level on the left and an XP text on the
 * right, then a 12 dp gap and an XP progress bar. The text and the bar read different inputs. The
 * text formats the caller's xpProgress and xpNeeded, while the bar gets profile.xp with the
 * current and next level thresholds, and nothing here checks that the two agree.
 */
package com.raldenor.feature.referral.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.gamification.PNXPProgressBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.referral.R
import com.raldenor.feature.referral.ReferralGamificationProfile

/**
 * Block with the current level, the XP progress text and the XP progress bar.
 */
@Composable
internal fun LazyItemScope.ChallengeProgressItem(
    profile: ReferralGamificationProfile,
    xpForCurrentLevel: Long,
    xpForNextLevel: Long,
    xpProgress: Long,
    xpNeeded: Long,
) {
    // Wraps everything in the design-system block container; the inner Column adds its own
    // gapXSmall padding on top of it.
    PNRedesignBlock {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(PNRedesignSpacing.gapXSmall),
        ) {
            // SpaceBetween pins the level text to the start and the XP text to the end, and
            // vertical centering lines up their different text styles.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The level resource is formatted with profile.level as its only argument and
                // drawn bold in the theme's primary cyan.
                Text(
                    text = stringResource(R.string.referral_level_format, profile.level),
                    color = LocalPNRedesignColors.current.primaryCyan,
                    fontWeight = FontWeight.Bold,
                    style = PNRedesignTypography.number,
                )
                // Arguments go in order, progress then needed, so with 150 and 400 the resource's
                // first placeholder gets 150 and its second gets 400.
                Text(
                    text = stringResource(R.string.referral_xp_format, xpProgress, xpNeeded),
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.infoNote,
                )
            }
            Spacer(modifier = Modifier.height(12.dp))
            // Arguments are positional: total XP, current level threshold, next level threshold,
            // then level, with animation turned off.
            PNXPProgressBar(
                profile.xp,
                xpForCurrentLevel,
                xpForNextLevel,
                profile.level,
                animated = false,
            )
        }
    }
}
