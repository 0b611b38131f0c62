/*
 * Holds one immutable snapshot of everything the profile screen shows, from loading and error
 * flags and the selected tab through profile, progress and leaderboard data, wallet and token
 * data, the wallet connect challenge and signature inputs, identity verification, withdrawal KYC
 * and the language picker. Each group keeps its own loading, error and dialog flags, so one
 * section can fail or spin without affecting the others. Two derived members turn the wallet
 * fields into the address to display and a connected flag.
 */
package com.raldenor.feature.profile

import com.raldenor.core.common.locale.AppLocale
import java.time.Instant

/**
 * Profile UI State
 */
data class ProfileState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val selectedTab: ProfileTab = ProfileTab.OVERVIEW,

    // Profile data
    val profile: UserProfile? = null,
    val cachedAvatarUrl: String? = null,
    val isUploadingAvatar: Boolean = false,
    val xp: UserXP? = null,
    val streak: UserStreak? = null,
    val badges: List<UserBadge> = emptyList(),
    val allBadges: List<Badge> = emptyList(),
    val dailyGoal: DailyGoal? = null,
    val leaderboard: List<LeaderboardEntry> = emptyList(),
    val recentXP: List<XPTransaction> = emptyList(),
    val sessions: List<UserSession> = emptyList(),
    val loginHistory: List<LoginEvent> = emptyList(),

    // Level up dialog
    val showLevelUpDialog: Boolean = false,
    val newLevel: Int? = null,

    // Leaderboard
    val leaderboardPeriod: LeaderboardPeriod = LeaderboardPeriod.WEEKLY,
    val myLeaderboardRank: Int? = null,

    // Wallet (blockchain)
    val walletInfo: WalletInfo? = null,
    val referenceWalletAddress: String = "",
    val tokenPrice: TokenPrice? = null,
    val priceHistory24h: List<PricePoint> = emptyList(),
    val recentTransactions: List<TokenTransaction> = emptyList(),
    val isLoadingWallet: Boolean = false,
    val walletError: String? = null,
    val creditsPnodeBalance: String? = null,

    // Wallet sheet (connect + signed address flow)
    val showWalletConnectSheet: Boolean = false,
    val walletAddressInput: String = "",
    val walletSignatureInput: String = "",
    val walletChallengeId: String? = null,
    val walletChallengeMessage: String? = null,
    val walletChallengeExpiresAt: java.time.Instant? = null,
    val walletChallengePurpose: String? = null,
    val walletChallengeForAddress: String? = null,
    val walletAddressError: String? = null,
    val walletSignatureError: String? = null,
    val isSavingWalletAddress: Boolean = false,

    // Identity verification
    val showVerificationDialog: Boolean = false,
    val verificationType: String = "email",
    val verificationCodeInput: String = "",
    val verificationSending: Boolean = false,
    val verificationConfirming: Boolean = false,
    val verificationCodeSent: Boolean = false,
    val verificationError: String? = null,

    // Withdrawal KYC
    val withdrawalKycRequired: Boolean = false,
    val withdrawalKycAmount: String = "",
    val withdrawalKycToAddress: String = "",
    val withdrawalKycIdempotencyKey: String = "",
    val withdrawalKycCode: String = "",
    val isWithdrawalKycSendingCode: Boolean = false,
    val isWithdrawalKycConfirming: Boolean = false,
    val withdrawalKycCodeSent: Boolean = false,
    val withdrawalKycError: String? = null,

    // Language picker
    /** User-selected app locale. */
    val selectedLocale: AppLocale? = null,
    val showLanguagePicker: Boolean = false
) {
    /**
     * Resolve the wallet address to show in the profile UI.
     *
     * Prefer the wallet info address; otherwise fall back to the reference address.
     * Blank addresses count as missing.
     */
    fun getEffectiveWalletAddress(): String? {
        // The address from walletInfo wins when it is non-blank; otherwise the reference address
        // is used; null comes back only when both are missing or blank. For example, a walletInfo
        // address of "   " with a reference address of "abc" yields "abc", and a null walletInfo
        // with an empty reference yields null.
        return walletInfo?.address?.takeIf { it.isNotBlank() }
            ?: referenceWalletAddress.takeIf { it.isNotBlank() }
    }

    // This is stricter than getEffectiveWalletAddress: the reference address never counts, and a
    // non-blank walletInfo address with isConnected false still reads as not connected.
    val isWalletConnected: Boolean
        get() = walletInfo?.isConnected == true && !walletInfo.address.isNullOrBlank()
}
