/*
 * Declares every user action the referral feature can express as one closed set of values. Actions
 * that need input carry it as fields of a data class, while the rest are data objects with no
 * state, so one shared instance stands for each.
 */
package com.raldenor.feature.referral

/**
 * Being sealed, the set of cases is fixed at compile time, so a `when` over it can be exhaustive
 * without an else branch.
 */
sealed interface ReferralIntent {
    // Lifecycle
    data object LoadDashboard : ReferralIntent
    data object Refresh : ReferralIntent

    // Code management
    data object GenerateCode : ReferralIntent
    data object RegenerateCode : ReferralIntent
    data object CopyCode : ReferralIntent
    data object CopyLink : ReferralIntent

    // Tab navigation
    data class SelectTab(val tab: ReferralTab) : ReferralIntent

    // Sharing
    data class ShareVia(val platform: SharePlatform) : ReferralIntent
    data object DismissCopiedToast : ReferralIntent
    data object DismissConfetti : ReferralIntent

    // Earnings
    data object LoadEarnings : ReferralIntent
    data object LoadMoreEarnings : ReferralIntent
    data object LoadWithdrawals : ReferralIntent
    data object LoadLevelStats : ReferralIntent
    data object ToggleLevelStats : ReferralIntent
    data object LoadLeaderboard : ReferralIntent
    data object LoadTeams : ReferralIntent
    data object LoadGamificationProfile : ReferralIntent

    // Teams
    data class TeamSelected(val teamId: String) : ReferralIntent
    data object OpenCreateTeamDialog : ReferralIntent
    data object DismissCreateTeamDialog : ReferralIntent
    /**
     * Name and description arrive as raw strings with no checks here.
     */
    data class CreateTeam(val name: String, val description: String) : ReferralIntent

    // Rewards & withdrawals
    data object LoadChallenges : ReferralIntent
    data class ClaimChallengeReward(val challengeId: String) : ReferralIntent
    data object ShowWithdrawDialog : ReferralIntent
    data object DismissWithdrawDialog : ReferralIntent
    /**
     * The amount stays the text the user typed, so parsing and validation fall to whoever handles
     * it.
     */
    data class UpdateWithdrawAmount(val amount: String) : ReferralIntent
    data class UpdateWithdrawWallet(val wallet: String) : ReferralIntent
    /**
     * This carries no fields, so the amount and wallet it confirms must come from state kept
     * elsewhere.
     */
    data object ConfirmWithdraw : ReferralIntent
    data object OpenMarket : ReferralIntent

    // UI
    data object DismissError : ReferralIntent
    data object DismissOnboarding : ReferralIntent
    data object DismissBadgeDialog : ReferralIntent
}
