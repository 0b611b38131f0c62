/*
 * Declares the data contract for the profile feature, covering account editing, sessions, wallet,
 * gamification and contact verification. Every suspend operation returns a Result, so failures
 * arrive as values rather than thrown exceptions. The observeCached methods are not suspending and
 * instead expose Flows of nullable cached snapshots.
 */
package com.raldenor.feature.profile

import com.raldenor.feature.profile.data.UpdateProfileRequest
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.Flow

interface ProfileRepository {
    suspend fun getProfile(): Result<UserProfile>
    suspend fun updateProfile(displayName: String?, bio: String?): Result<Unit>
    suspend fun updateProfileFull(request: UpdateProfileRequest): Result<UserProfile>
    suspend fun uploadAvatar(file: File): Result<String>
    /**
     * Requires the current password plus a confirmation, whereas setPassword takes only the new
     * password.
     */
    suspend fun changePassword(currentPassword: String, newPassword: String, confirmPassword: String): Result<Unit>
    suspend fun setPassword(newPassword: String): Result<Unit>
    suspend fun getSessions(): Result<List<UserSession>>
    suspend fun revokeSession(sessionId: UUID): Result<Unit>
    suspend fun revokeAllSessions(): Result<Unit>
    fun observeCachedProfile(): Flow<UserProfile?>

    // === Wallet ===
    suspend fun requestWalletChallenge(purpose: String): Result<WalletChallenge>
    suspend fun saveWalletAddress(address: String, signature: String, challengeId: String): Result<Unit>
    suspend fun disconnectWallet(signature: String, challengeId: String): Result<Unit>
    /**
     * A successful Result may still hold null, which is distinct from a failed call.
     */
    suspend fun getWalletInfo(): Result<WalletInfo?>
    suspend fun getRecentTransactions(limit: Int): Result<List<TokenTransaction>>
    /**
     * The amount is passed as a String, and both the verification code and the idempotency key
     * default to null, so callers may omit them.
     */
    suspend fun requestWithdrawal(amount: String, toAddress: String, verificationCode: String? = null, idempotencyKey: String? = null): Result<Unit>
    suspend fun sendWithdrawalKycCode(): Result<String?>
    suspend fun getTokenPrice(): Result<TokenPrice>
    suspend fun getPriceHistory(period: String): Result<List<PricePoint>>
    fun observeCachedWallet(): Flow<WalletInfo?>

    // === Gamification ===
    suspend fun getGamificationProfile(): Result<GamificationProfile>
    /**
     * On success, the entry list comes paired with an Int that may be null.
     */
    suspend fun getLeaderboard(period: String): Result<Pair<List<LeaderboardEntry>, Int?>>
    suspend fun claimDailyReward(): Result<Triple<Int, Boolean, Int?>>
    suspend fun getAllBadges(): Result<List<Badge>>
    suspend fun getLoginHistory(): Result<List<LoginEvent>>
    fun observeCachedGamification(): Flow<GamificationProfile?>

    // === Contact Verification ===
    suspend fun sendEmailVerificationCode(): Result<String?>
    suspend fun confirmEmailVerificationCode(code: String): Result<Unit>
    suspend fun sendPhoneVerificationCode(): Result<String?>
    suspend fun confirmPhoneVerificationCode(code: String): Result<Unit>
}
