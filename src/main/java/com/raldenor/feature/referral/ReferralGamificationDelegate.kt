/*
 * Claims a challenge reward through the repository inside a coroutine launched on the given scope,
 * then reflects the outcome in the shared state flow and effect channel. On success it marks the
 * challenge claimed and turns on confetti. It then sends confetti and haptic effects, may open a
 * badge dialog and call the level callback, and finally sends a toast. Both failure paths record
 * ClaimFailed. The dismiss methods clear the UI flags that a successful claim sets.
 */
package com.raldenor.feature.referral

import com.raldenor.domain.referral.model.ReferralBadgeModel
import com.raldenor.domain.referral.model.ReferralBadgeTier
import com.raldenor.domain.referral.repository.ReferralRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Delegate for gamification-related operations: challenge reward claiming,
 * badge unlocking, and UI dismissal (confetti, badge dialogs).
 */
internal class ReferralGamificationDelegate(
    private val scope: CoroutineScope,
    private val state: MutableStateFlow<ReferralState>,
    private val effects: Channel<ReferralEffect>,
    private val repository: ReferralRepository,
    private val onLevelChanged: () -> Unit
) {

    fun claimChallengeReward(challengeId: String) {
        scope.launch {
            // A thrown failure and a result whose success flag is false both end in the same
            // ClaimFailed error.
            repository.claimChallengeReward(challengeId).fold(
                onSuccess = { result ->
                    if (result.success) {
                        // Only the challenge with the matching id is copied with isClaimed true,
                        // so an id not in the list leaves the challenges unchanged.
                        state.update { current ->
                            val updatedChallenges = current.challenges.map { challenge ->
                                if (challenge.challengeId == challengeId) {
                                    challenge.copy(isClaimed = true)
                                } else {
                                    challenge
                                }
                            }
                            current.copy(challenges = updatedChallenges)
                        }
                        // Confetti stays on until dismissConfetti clears it.
                        state.update { it.copy(showConfetti = true) }
                        // Effects go out in a fixed order: confetti, haptic, the optional badge,
                        // then the toast; each send may suspend until the channel has room.
                        effects.send(ReferralEffect.TriggerConfetti)
                        effects.send(ReferralEffect.HapticFeedback)
                        val badge = result.badgeUnlocked
                        if (badge != null) {
                            val uiBadge = badge.toUiBadge()
                            // The dialog flag and the badge stay set until dismissBadgeDialog
                            // clears them together.
                            state.update { it.copy(showBadgeUnlockDialog = true, unlockedBadge = uiBadge) }
                            effects.send(ReferralEffect.BadgeUnlocked(uiBadge))
                        }
                        // Only whether newLevel is null matters here; its value is not passed on.
                        if (result.newLevel != null) {
                            onLevelChanged()
                        }
                        effects.send(ReferralEffect.ShowToast(R.string.referral_reward_claimed))
                    } else {
                        state.update { it.copy(error = ReferralError.ClaimFailed) }
                    }
                },
                onFailure = {
                    state.update { it.copy(error = ReferralError.ClaimFailed) }
                }
            )
        }
    }

    fun dismissBadgeDialog() {
        state.update { it.copy(showBadgeUnlockDialog = false, unlockedBadge = null) }
    }

    fun dismissConfetti() {
        state.update { it.copy(showConfetti = false) }
    }

    private fun ReferralBadgeModel.toUiBadge(): ReferralBadge {
        // The when has no else branch, so every domain tier must map to a UI tier of the same name
        // for this to compile.
        val uiTier = when (tier) {
            ReferralBadgeTier.BRONZE -> BadgeTier.BRONZE
            ReferralBadgeTier.SILVER -> BadgeTier.SILVER
            ReferralBadgeTier.GOLD -> BadgeTier.GOLD
            ReferralBadgeTier.PLATINUM -> BadgeTier.PLATINUM
            ReferralBadgeTier.DIAMOND -> BadgeTier.DIAMOND
        }
        return ReferralBadge(
            id = id,
            name = name,
            description = description,
            iconUrl = iconUrl,
            tier = uiTier,
            earnedAt = earnedAt,
            isEarned = isEarned
        )
    }
}
