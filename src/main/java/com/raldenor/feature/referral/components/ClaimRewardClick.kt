/*
 * Click callback object that turns a tap into a claim-reward intent for the one challenge fixed at
 * construction.
 */
package com.raldenor.feature.referral.components

import com.raldenor.feature.referral.ReferralIntent
import com.raldenor.feature.referral.UserChallengeProgress

/**
 * Sends a claim-reward intent for the captured challenge.
 */
internal class ClaimRewardClick(
    private val onIntent: Function1<ReferralIntent, kotlin.Unit>,
    private val challenge: UserChallengeProgress,
) : () -> Unit {
    override fun invoke(): kotlin.Unit {
        // Only challengeId is sent, and every invocation dispatches a new intent, with no guard
        // here against repeated taps.
        onIntent.invoke(ReferralIntent.ClaimChallengeReward(challenge.challengeId))
    }
}
