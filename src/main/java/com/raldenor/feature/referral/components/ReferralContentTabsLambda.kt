/*
 * Holds the referral tab data, loading flags and refresh callbacks as fields. It acts as a
 * function of a composer and a change mask, so it can stand where a composable content lambda is
 * expected.
 */
package com.raldenor.feature.referral.components

import androidx.compose.runtime.Composer
import com.raldenor.feature.referral.UserChallengeProgress

/**
 * Forwards the captured arguments, together with the composer and change flags it is invoked with,
 * to [referralContentTabsLambda].
 */
class ReferralContentTabsLambda(
    val activeChallenges: List<UserChallengeProgress>,
    val completedChallenges: List<UserChallengeProgress>,
    val availableChallenges: List<ReferralChallengeUi>,
    val isChallengesLoading: Boolean,
    val isChallengesRefreshing: Boolean,
    val hasChallengesError: Boolean,
    val onChallengesRefresh: () -> Unit,
    val isLoading: Boolean,
    val isRefreshing: Boolean,
    val hasError: Boolean,
    val onRefresh: () -> Unit,
    val changedFlags: Int,
    val changedFlags1: Int,
    val defaultFlags: Int,
) : kotlin.jvm.functions.Function2<Composer, Int, kotlin.Unit> {
    /**
     * Passes all fourteen stored values in declaration order, then this call's composer and
     * changed mask, to referralContentTabsLambda. The three stored flag integers go through
     * unchanged, so only composer and changed differ between calls.
     */
    override fun invoke(composer: Composer, changed: Int): kotlin.Unit {
        return referralContentTabsLambda(activeChallenges, completedChallenges, availableChallenges, isChallengesLoading, isChallengesRefreshing, hasChallengesError, onChallengesRefresh, isLoading, isRefreshing, hasError, onRefresh, changedFlags, changedFlags1, defaultFlags, composer, changed)
    }
}
