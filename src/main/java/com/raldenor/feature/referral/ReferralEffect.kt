/*
 * Lists the closed set of one-off referral UI effects; since the interface is sealed, a when over
 * it can cover every case without an else branch.
 */
package com.raldenor.feature.referral

sealed interface ReferralEffect {
    data class ShowToast(val messageResId: Int) : ReferralEffect
    /**
     * Unlike ShowToast's resource id, this carries ready text.
     */
    data class ShowError(val message: String) : ReferralEffect
    data class CopyToClipboard(val text: String) : ReferralEffect
    data class ShareLink(val platform: SharePlatform, val link: String, val message: String) : ReferralEffect
    data object WithdrawalSuccess : ReferralEffect
    data object NavigateToMarket : ReferralEffect
    data object TriggerConfetti : ReferralEffect
    data object HapticFeedback : ReferralEffect
    data class BadgeUnlocked(val badge: ReferralBadge) : ReferralEffect
    data class ChallengeCompleted(val challenge: UserChallengeProgress) : ReferralEffect
}
