/*
 * Defines the closed set of actions the profile screen can send, grouped by profile, verification,
 * gamification, leaderboard, wallet, language, password and withdrawal. Actions that need no input
 * are singleton data objects, and actions that do need input carry it as data class fields.
 * Because the interface is sealed, a when over it can be checked for exhaustiveness.
 */
package com.raldenor.feature.profile

import android.net.Uri
import com.raldenor.core.common.locale.AppLocale
import java.util.UUID

/**
 * User-triggered actions on the profile screen.
 */
sealed interface ProfileIntent {
    data object LoadProfile : ProfileIntent
    data class SelectTab(val tab: ProfileTab) : ProfileIntent

    // ── Profile ─────────────────────────────────────────────────
    data class UpdateProfile(val displayName: String?, val bio: String?) : ProfileIntent
    data class UploadAvatar(val uri: Uri) : ProfileIntent
    data object LoadSecurity : ProfileIntent
    /**
     * All three fields are plain strings, and nothing here checks that newPassword equals
     * confirmPassword. That comparison is left to whatever handles the intent.
     */
    data class ChangePassword(
        val currentPassword: String,
        val newPassword: String,
        val confirmPassword: String
    ) : ProfileIntent
    /**
     * Targets a single session by its UUID, while RevokeAllSessions carries no id at all.
     */
    data class RevokeSession(val sessionId: UUID) : ProfileIntent
    data object RevokeAllSessions : ProfileIntent
    data object DismissError : ProfileIntent
    data object NavigateToWalletDetails : ProfileIntent

    // ── Verification ────────────────────────────────────────────
    data object SendVerificationCode : ProfileIntent
    /**
     * Carries the code text as given, with no length or character checks at this level.
     */
    data class VerificationCodeChanged(val code: String) : ProfileIntent
    data object ConfirmVerificationCode : ProfileIntent
    data object DismissVerificationDialog : ProfileIntent
    data object VerifyEmail : ProfileIntent
    data object VerifyPhone : ProfileIntent

    // ── Gamification ────────────────────────────────────────────
    data object LoadGamification : ProfileIntent
    data object ClaimDailyReward : ProfileIntent
    data object DismissLevelUpDialog : ProfileIntent

    // ── Leaderboard ─────────────────────────────────────────────
    data object LoadLeaderboard : ProfileIntent
    /**
     * Only the chosen period travels with this intent, so any reload that follows is up to its
     * handler.
     */
    data class SetLeaderboardPeriod(val period: LeaderboardPeriod) : ProfileIntent

    // ── Wallet ──────────────────────────────────────────────────
    data object LoadWalletData : ProfileIntent
    data object RefreshTokenPrice : ProfileIntent
    data object ShowWalletConnectSheet : ProfileIntent
    data object HideWalletConnectSheet : ProfileIntent
    /**
     * The address and the signature arrive as separate intents, so each input can change on its
     * own.
     */
    data class UpdateWalletAddressInput(val address: String) : ProfileIntent
    data object PasteWalletAddress : ProfileIntent
    /** Updates the wallet signature input. */
    data class UpdateWalletSignatureInput(val signature: String) : ProfileIntent
    data object SaveWalletAddress : ProfileIntent
    data object DisconnectWallet : ProfileIntent
    data object DismissWalletError : ProfileIntent

    // ── Language Picker ─────────────────────────────────────────
    data object ShowLanguagePicker : ProfileIntent
    data object DismissLanguagePicker : ProfileIntent
    /**
     * The locale is nullable, so null is a valid payload here.
     */
    data class SelectLanguage(val locale: AppLocale?) : ProfileIntent

    // ── Set Password ────────────────────────────────────────────
    data class SetPassword(
        val newPassword: String,
        val confirmPassword: String
    ) : ProfileIntent

    // ── KYC Withdrawal ──────────────────────────────────────────
    data object SendWithdrawalVerificationCode : ProfileIntent
    /**
     * Kept separate from VerificationCodeChanged, so the withdrawal code and the profile
     * verification code are two independent inputs.
     */
    data class UpdateWithdrawalKycCode(val code: String) : ProfileIntent
    data object ConfirmWithdrawalWithKyc : ProfileIntent
    data object DismissWithdrawalKyc : ProfileIntent
}
