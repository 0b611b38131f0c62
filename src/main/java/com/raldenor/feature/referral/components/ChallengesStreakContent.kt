/*
 * Shows the streak bonus card for the referral screen, reading the streak from the state's
 * gamification profile and looking up the next tier from the current streak.
 */
package com.raldenor.feature.referral.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.raldenor.core.designsystem.component.gamification.PNStreakBonusCard
import com.raldenor.core.designsystem.component.gamification.StreakTiers
import com.raldenor.feature.referral.ReferralState

/**
 * Streak bonus card; without a gamification profile the streak is 0 and the multiplier 1.
 */
@Composable
internal fun LazyItemScope.ChallengesStreakContent(
    state: ReferralState,
) {
    val profile = state.gamificationProfile
    val currentStreak = profile?.streak ?: 0
    val multiplier = profile?.multiplier ?: 1.0f
    // getNextTier can return null, and then both next-tier values passed below are null.
    val nextTier = StreakTiers.getNextTier(currentStreak)
    PNStreakBonusCard(
        currentStreak,
        multiplier,
        nextTier?.days,
        nextTier?.multiplier,
    )
}
