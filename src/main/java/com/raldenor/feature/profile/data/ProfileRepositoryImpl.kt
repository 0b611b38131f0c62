/*
 * Implements the profile repository on top of two HTTP APIs whose responses expose isSuccessful,
 * body, errorBody and code, turning their DTOs into domain models and wrapping each network
 * outcome in a Result. Each public suspend method follows one shape: call the API, map the body on
 * success or fail when it is missing, fail with the error body or a message taken from it
 * otherwise, and rethrow coroutine cancellation. getProfile, getGamificationProfile and
 * getWalletInfo also write a slim copy of their result to Room, which the observeCached flows
 * rebuild into domain objects. getProfile additionally stores the admin flag, display name, email
 * and avatar URL in preferences. Private helpers parse dates, instants, decimals, enums and error
 * bodies with fallbacks instead of throwing.
 */
package com.raldenor.feature.profile.data

import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.data.room.dao.CachedGamificationDao
import com.raldenor.core.data.room.dao.CachedProfileDao
import com.raldenor.core.data.room.dao.CachedWalletDao
import com.raldenor.core.data.room.entity.CachedGamificationEntity
import com.raldenor.core.data.room.entity.CachedProfileEntity
import com.raldenor.core.data.room.entity.CachedWalletEntity
import com.raldenor.feature.profile.Badge
import com.raldenor.feature.profile.DailyGoal
import com.raldenor.feature.profile.GamificationProfile
import com.raldenor.feature.profile.LeaderboardEntry
import com.raldenor.feature.profile.LoginEvent
import com.raldenor.feature.profile.PricePoint
import com.raldenor.feature.profile.ProfileRepository
import com.raldenor.feature.profile.TokenPrice
import com.raldenor.feature.profile.TokenTransaction
import com.raldenor.feature.profile.TransactionStatus
import com.raldenor.feature.profile.TransactionType
import com.raldenor.feature.profile.UserBadge
import com.raldenor.feature.profile.UserProfile
import com.raldenor.feature.profile.UserSession
import com.raldenor.feature.profile.UserStreak
import com.raldenor.feature.profile.UserXP
import com.raldenor.feature.profile.WalletChallenge
import com.raldenor.feature.profile.WalletInfo
import com.raldenor.feature.profile.WithdrawalKycRequiredException
import com.raldenor.feature.profile.XPTransaction

import java.io.File
import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Built by dependency injection. api serves the profile, gamification, session and verification
 * endpoints, tokenApi serves price, wallet and withdrawal endpoints, and each DAO backs one
 * observeCached flow.
 */
class ProfileRepositoryImpl @Inject constructor(
    private val api: ProfileApi,
    private val tokenApi: TokenApi,
    private val securityPreferences: SecurityPreferences,
    private val userPreferences: UserPreferences,
    private val cachedProfileDao: CachedProfileDao,
    private val cachedGamificationDao: CachedGamificationDao,
    private val cachedWalletDao: CachedWalletDao
) : ProfileRepository {

    // ── Profile ──

    override suspend fun getProfile(): Result<UserProfile> = try {
        // The body is mapped before any write, so a malformed user_id or other mapping error
        // throws before preferences or cache change, and ends as a failure.
        val resp = api.getProfile()
        if (resp.isSuccessful) {
            val profile = resp.body()?.profile?.toDomain()
                ?: throw Exception("Empty response body for getProfile")
            // Only the roles admin and super_admin set the flag; the mapper turns a missing role
            // into user, which stores false.
            val isAdmin = profile.role == "admin" || profile.role == "super_admin"
            securityPreferences.saveIsAdmin(isAdmin)
            // The name falls back from displayName to username, so a profile with no display name
            // but a username stores the username.
            securityPreferences.saveDisplayName(profile.displayName ?: profile.username ?: "")
            securityPreferences.saveUserEmail(profile.email)
            userPreferences.setCachedAvatarUrl(profile.avatarUrl)
            // Only five fields are cached; observeCachedProfile fills in the rest. An exception
            // from this write is caught below, so a successful network call can still return a
            // failure.
            cachedProfileDao.upsert(
                CachedProfileEntity(
                    username = profile.username,
                    displayName = profile.displayName,
                    email = profile.email,
                    avatarUrl = profile.avatarUrl,
                    bio = profile.bio
                )
            )
            Result.success(profile)
        } else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to get profile"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    /**
     * Sends only display name and bio and returns nothing. Neither this method nor
     * updateProfileFull refreshes preferences or the Room cache; only getProfile does that.
     */
    override suspend fun updateProfile(displayName: String?, bio: String?): Result<Unit> = try {
        val resp = api.updateProfile(UpdateProfileRequest(display_name = displayName, bio = bio))
        if (resp.isSuccessful) Result.success(Unit)
        else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to update profile"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    /**
     * Uses the same endpoint as updateProfile with a caller-built request and returns the mapped
     * profile from the response. A success with no profile in the body becomes a failure.
     */
    override suspend fun updateProfileFull(request: UpdateProfileRequest): Result<UserProfile> = try {
        val resp = api.updateProfile(request)
        if (resp.isSuccessful) Result.success(
            resp.body()?.profile?.toDomain() ?: throw Exception("Empty response body for updateProfile")
        )
        else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to update profile"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    override suspend fun changePassword(currentPassword: String, newPassword: String, confirmPassword: String): Result<Unit> = try {
        // The three strings fill ChangePasswordRequest by position in the order current, new,
        // confirm. The server's raw error text is returned unchanged.
        val resp = api.changePassword(ChangePasswordRequest(currentPassword, newPassword, confirmPassword))
        if (resp.isSuccessful) Result.success(Unit)
        else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to change password"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    override suspend fun setPassword(newPassword: String): Result<Unit> = try {
        val resp = api.setPassword(SetPasswordRequest(newPassword))
        if (resp.isSuccessful) Result.success(Unit)
        else Result.failure(Exception(parseApiError(resp.errorBody()?.string())))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    override suspend fun uploadAvatar(file: File): Result<String> = try {
        val requestBody = file.asRequestBody("image/*".toMediaTypeOrNull())
        val part = MultipartBody.Part.createFormData("avatar", file.name, requestBody)
        val resp = api.uploadAvatar(part)
        if (resp.isSuccessful) Result.success(
            resp.body()?.avatar_url ?: throw Exception("Empty response body for uploadAvatar")
        )
        else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to upload avatar"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    // ── Gamification ──

    override suspend fun getGamificationProfile(): Result<GamificationProfile> = try {
        val resp = api.getGamificationProfile()
        if (resp.isSuccessful) {
            // A success with no body fails. Missing lists inside the body become empty, while
            // missing xp, streak or goal stay null.
            val body = resp.body() ?: throw Exception("Empty response body for getGamificationProfile")
            val profile = GamificationProfile(
                xp = body.xp?.toDomain(),
                streak = body.streak?.toDomain(),
                badges = body.badges?.map { it.toDomain() } ?: emptyList(),
                dailyGoal = body.today_goal?.toDomain(),
                recentXP = body.recent_xp?.map { it.toDomain() } ?: emptyList()
            )
            // When XP or streak data is missing, the cache stores defaults: total 0, level 1,
            // current-level XP 0, next-level XP 100 and both streaks 0. XP values are converted
            // with toInt to fit the entity's columns.
            cachedGamificationDao.upsert(
                CachedGamificationEntity(
                    totalXP = profile.xp?.totalXP?.toInt() ?: 0,
                    currentLevel = profile.xp?.currentLevel ?: 1,
                    xpForCurrentLevel = profile.xp?.xpForCurrentLevel?.toInt() ?: 0,
                    xpForNextLevel = profile.xp?.xpForNextLevel?.toInt() ?: 100,
                    currentStreak = profile.streak?.currentStreak ?: 0,
                    longestStreak = profile.streak?.longestStreak ?: 0
                )
            )
            Result.success(profile)
        } else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to get gamification"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    override suspend fun getAllBadges(): Result<List<Badge>> = try {
        // A missing badges list counts as a failure here, whereas getSessions and getLoginHistory
        // treat it as an empty success.
        val resp = api.getAllBadges()
        if (resp.isSuccessful) Result.success(
            resp.body()?.badges?.map { it.toDomain() } ?: throw Exception("Empty response body for getAllBadges")
        )
        else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to get badges"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    override suspend fun getLeaderboard(period: String): Result<Pair<List<LeaderboardEntry>, Int?>> = try {
        // Returns the entries paired with the caller's own rank, which may be null. The period
        // string is forwarded unchecked.
        val resp = api.getLeaderboard(period)
        if (resp.isSuccessful) {
            val body = resp.body() ?: throw Exception("Empty response body for getLeaderboard")
            Result.success(Pair(body.leaderboard?.map { it.toDomain() } ?: emptyList(), body.my_rank))
        } else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to get leaderboard"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    override suspend fun claimDailyReward(): Result<Triple<Int, Boolean, Int?>> = try {
        val resp = api.claimDailyReward()
        if (resp.isSuccessful) {
            val body = resp.body() ?: throw Exception("Empty response body for claimDailyReward")
            // level_up is compared with true, so a null flag reads as no level-up; new_level
            // passes through nullable.
            Result.success(Triple(body.xp_earned, body.level_up == true, body.new_level))
        } else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to claim reward"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    // ── Sessions ──

    override suspend fun getSessions(): Result<List<UserSession>> = try {
        val resp = api.getSessions()
        // A success with no body or no sessions list yields an empty list rather than a failure.
        if (resp.isSuccessful) Result.success(resp.body()?.sessions?.map { it.toDomain() } ?: emptyList())
        else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to get sessions"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    // ── Login History ──

    override suspend fun getLoginHistory(): Result<List<LoginEvent>> = try {
        val resp = api.getLoginHistory()
        // Same empty-list handling as getSessions, applied to the events field.
        if (resp.isSuccessful) Result.success(resp.body()?.events?.map { it.toDomain() } ?: emptyList())
        else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to get login history"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    // ── Session Management ──

    override suspend fun revokeSession(sessionId: UUID): Result<Unit> = try {
        // The UUID goes to the API unchanged, and no local session state is cleared here.
        val resp = api.revokeSession(sessionId)
        if (resp.isSuccessful) Result.success(Unit)
        else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to revoke session"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    override suspend fun revokeAllSessions(): Result<Unit> = try {
        val resp = api.revokeAllSessions()
        if (resp.isSuccessful) Result.success(Unit)
        else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to revoke sessions"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    // ── Token: Price ──

    override suspend fun getTokenPrice(): Result<TokenPrice> = try {
        val resp = tokenApi.getTokenPrice()
        if (resp.isSuccessful) Result.success(
            resp.body()?.toDomain() ?: throw Exception("Empty response body for getTokenPrice")
        )
        else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to get token price"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    override suspend fun getPriceHistory(period: String): Result<List<PricePoint>> = try {
        val resp = tokenApi.getPriceHistory(period)
        // A missing points list fails the call. Unparseable prices inside the points become zero
        // through parseBigDecimalSafe.
        if (resp.isSuccessful) Result.success(
            resp.body()?.points?.map { it.toDomain() } ?: throw Exception("Empty response body for getPriceHistory")
        )
        else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to get price history"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    // ── Token: Wallet ──

    override suspend fun getWalletInfo(): Result<WalletInfo> = try {
        val resp = tokenApi.getWalletBalance()
        if (resp.isSuccessful) {
            val wallet = resp.body()?.toDomain() ?: throw Exception("Empty response body for getWalletBalance")
            // The balance is stored through toPlainString, so no scientific notation reaches the
            // text column. For example, a BigDecimal of 1E+3 is written as 1000, which
            // observeCachedWallet parses back.
            cachedWalletDao.upsert(
                CachedWalletEntity(
                    walletAddress = wallet.address,
                    balance = wallet.balance.toPlainString()
                )
            )
            Result.success(wallet)
        } else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to get wallet info"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    override suspend fun getRecentTransactions(limit: Int): Result<List<TokenTransaction>> = try {
        // limit is forwarded as is. Each transaction's type, status, amount and timestamp go
        // through lenient parsers that fall back instead of throwing.
        val resp = tokenApi.getTransactions(limit)
        if (resp.isSuccessful) Result.success(
            resp.body()?.transactions?.map { it.toDomain() } ?: throw Exception("Empty response body for getTransactions")
        )
        else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to get transactions"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    // ── Token: Wallet signature flow ──

    override suspend fun requestWalletChallenge(purpose: String): Result<WalletChallenge> = try {
        // This is the first step of the signing flow. The server issues a challenge for the
        // purpose; the wallet signs its message, and its challengeId is later sent with that
        // signature to saveWalletAddress or disconnectWallet. Unparseable times become the current
        // instant through parseInstant.
        val resp = tokenApi.requestWalletChallenge(WalletChallengeRequest(purpose = purpose))
        if (resp.isSuccessful) {
            val body = resp.body() ?: throw Exception("Empty wallet challenge response")
            Result.success(
                WalletChallenge(
                    challengeId = body.challenge_id,
                    message = body.message,
                    nonce = body.nonce,
                    expiresAt = parseInstant(body.expires_at),
                    issuedAt = parseInstant(body.issued_at)
                )
            )
        } else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to request wallet challenge"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    override suspend fun saveWalletAddress(address: String, signature: String, challengeId: String): Result<Unit> = try {
        // Sends the address and signature together with the challenge id, with signature_type
        // fixed to personal_sign. The wallet cache is not touched here; only getWalletInfo writes
        // it.
        val resp = tokenApi.saveWalletAddress(
            SaveWalletAddressRequest(
                address = address,
                challenge_id = challengeId,
                signature = signature,
                signature_type = "personal_sign"
            )
        )
        if (resp.isSuccessful) Result.success(Unit)
        else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to save wallet address"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    override suspend fun disconnectWallet(signature: String, challengeId: String): Result<Unit> = try {
        // Uses a challenge from requestWalletChallenge the same way saveWalletAddress does, but
        // without an address.
        val resp = tokenApi.disconnectWallet(
            DisconnectWalletRequest(
                challenge_id = challengeId,
                signature = signature,
                signature_type = "personal_sign"
            )
        )
        if (resp.isSuccessful) Result.success(Unit)
        else Result.failure(Exception(resp.errorBody()?.string() ?: "Failed to disconnect wallet"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    // ── Verification codes ──

    override suspend fun sendEmailVerificationCode(): Result<String?> = try {
        val resp = api.sendEmailVerificationCode()
        // Returns the server's expires_at text, or a null success when the body or field is
        // absent. Errors go through parseApiError.
        if (resp.isSuccessful) Result.success(resp.body()?.expires_at)
        else Result.failure(Exception(parseApiError(resp.errorBody()?.string())))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    override suspend fun confirmEmailVerificationCode(code: String): Result<Unit> = try {
        // The code is sent as given; a wrong or malformed code is rejected only by the server, and
        // its message arrives through parseApiError.
        val resp = api.confirmEmailVerificationCode(ConfirmCodeRequest(code))
        if (resp.isSuccessful) Result.success(Unit)
        else Result.failure(Exception(parseApiError(resp.errorBody()?.string())))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    override suspend fun sendPhoneVerificationCode(): Result<String?> = try {
        // Mirrors the email pair on the phone endpoints, with the same nullable expires_at result.
        val resp = api.sendPhoneVerificationCode()
        if (resp.isSuccessful) Result.success(resp.body()?.expires_at)
        else Result.failure(Exception(parseApiError(resp.errorBody()?.string())))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    override suspend fun confirmPhoneVerificationCode(code: String): Result<Unit> = try {
        val resp = api.confirmPhoneVerificationCode(ConfirmCodeRequest(code))
        if (resp.isSuccessful) Result.success(Unit)
        else Result.failure(Exception(parseApiError(resp.errorBody()?.string())))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    override suspend fun requestWithdrawal(amount: String, toAddress: String, verificationCode: String?, idempotencyKey: String?): Result<Unit> = try {
        // A key supplied by the caller is reused; otherwise a random UUID is made once per call.
        // The same key goes into the request and into the KYC exception, so a repeated request
        // after verification can send it again.
        val key = idempotencyKey ?: java.util.UUID.randomUUID().toString()
        val resp = tokenApi.requestWithdrawal(
            WithdrawalRequest(
                amount = amount,
                to_address = toAddress,
                verification_code = verificationCode,
                idempotency_key = key
            )
        )
        if (resp.isSuccessful) {
            Result.success(Unit)
        } else {
            // The error body is read once into this string, because a response body stream can
            // only be consumed once. Both the 403 check and parseApiError read this string.
            val errorBody = resp.errorBody()?.string()
            // Detect 403 withdrawal_verification_required
            if (resp.code() == 403) {
                // A null body parses as an empty object, and malformed JSON falls back to an empty
                // object. Either case leaves error empty and falls through to the generic failure.
                val json = try { org.json.JSONObject(errorBody ?: "{}") } catch (_: Exception) { org.json.JSONObject() }
                val error = json.optString("error", "")
                if (error == "withdrawal_verification_required") {
                    // This is thrown inside the try. When it is an Exception subtype, the catch
                    // below returns it as the Result.failure value, carrying the amount, address
                    // and key the caller needs for the KYC code step.
                    throw WithdrawalKycRequiredException(
                        amount = amount,
                        toAddress = toAddress,
                        idempotencyKey = key
                    )
                }
            }
            // Any other status, or a 403 with a different error code, fails with parseApiError's
            // message.
            Result.failure(Exception(parseApiError(errorBody)))
        }
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    /**
     * Requests the code for the withdrawal verification step and returns its expires_at text, or
     * null.
     */
    override suspend fun sendWithdrawalKycCode(): Result<String?> = try {
        val resp = tokenApi.sendWithdrawalKycCode()
        if (resp.isSuccessful) Result.success(resp.body()?.expires_at)
        else Result.failure(Exception(parseApiError(resp.errorBody()?.string())))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    private fun parseApiError(body: String?): String {
        // A null, empty or whitespace-only body gives the fixed text Unknown error.
        if (body.isNullOrBlank()) return "Unknown error"
        return try {
            val json = org.json.JSONObject(body)
            // message wins over error, and the raw body is the last default. For example,
            // {"error":"code_expired"} yields code_expired, and {"message":"Too many
            // attempts","error":"rate"} yields Too many attempts. Non-JSON text such as an HTML
            // page is returned whole by the catch.
            json.optString("message", json.optString("error", body))
        } catch (_: Exception) { body }
    }

    // ── DTO to Domain Mappers ──

    private fun ProfileDto.toDomain() = UserProfile(
        userId = UUID.fromString(user_id),
        username = username,
        displayName = display_name,
        email = email,
        phone = phone,
        bio = bio,
        avatarUrl = avatar_url,
        level = level,
        emailVerified = email_verified,
        phoneVerified = phone_verified,
        totpEnabled = totp_enabled,
        telegramUsername = telegram_username,
        twitterUsername = twitter_username,
        snapchatUsername = snapchat_username,
        discordUsername = discord_username,
        instagramUsername = instagram_username,
        tiktokUsername = tiktok_username,
        walletAddress = wallet_address,
        role = role ?: "user",
        hasPassword = has_password,
        createdAt = parseDateTime(created_at),
        updatedAt = parseDateTime(updated_at)
    )

    /**
     * xp_to_next_level from the server fills xpToNextLevel.
     */
    private fun XPDto.toDomain() = UserXP(
        userId = UUID.fromString(user_id),
        totalXP = total_xp,
        currentLevel = current_level,
        xpToNextLevel = xp_to_next_level,
        updatedAt = parseDateTime(updated_at)
    )

    /**
     * last_activity_date is optional and parsed only when present. parseDate accepts a full
     * timestamp by keeping its date part.
     */
    private fun StreakDto.toDomain() = UserStreak(
        userId = UUID.fromString(user_id),
        currentStreak = current_streak,
        longestStreak = longest_streak,
        lastActivityDate = last_activity_date?.let { parseDate(it) },
        updatedAt = parseDateTime(updated_at)
    )

    private fun UserBadgeDto.toDomain() = UserBadge(
        id = UUID.fromString(id),
        userId = UUID.fromString(user_id),
        badgeId = badge_id,
        earnedAt = parseDateTime(earned_at),
        badge = badge?.toDomain()
    )

    /**
     * Copies fields one to one; id is passed through without UUID parsing, unlike the user-scoped
     * records.
     */
    private fun BadgeDto.toDomain() = Badge(
        id = id,
        nameEn = name_en,
        nameRu = name_ru,
        descriptionEn = description_en,
        descriptionRu = description_ru,
        category = category,
        rarity = rarity,
        icon = icon,
        xpReward = xp_reward,
        conditionType = condition_type,
        conditionValue = condition_value
    )

    /**
     * goal_date goes through parseDate, so an unparseable date becomes the current date instead of
     * failing.
     */
    private fun DailyGoalDto.toDomain() = DailyGoal(
        id = UUID.fromString(id),
        userId = UUID.fromString(user_id),
        goalDate = parseDate(goal_date),
        uptimeTarget = uptime_target,
        uptimeAchieved = uptime_achieved,
        tasksTarget = tasks_target,
        tasksAchieved = tasks_achieved,
        isCompleted = is_completed,
        xpClaimed = xp_claimed,
        createdAt = parseDateTime(created_at)
    )

    private fun XPTransactionDto.toDomain() = XPTransaction(
        id = UUID.fromString(id),
        userId = UUID.fromString(user_id),
        amount = amount,
        source = source,
        sourceId = source_id,
        description = description,
        createdAt = parseDateTime(created_at)
    )

    /**
     * rank is taken from the server; nothing here reorders or renumbers entries.
     */
    private fun LeaderboardEntryDto.toDomain() = LeaderboardEntry(
        rank = rank,
        userId = UUID.fromString(user_id),
        username = username,
        displayName = display_name,
        avatarUrl = avatar_url,
        totalXP = total_xp,
        level = level
    )

    /**
     * isCurrent is the server's flag; unparseable timestamps fall back to the current time through
     * parseDateTime.
     */
    private fun SessionDto.toDomain() = UserSession(
        id = UUID.fromString(id),
        userId = UUID.fromString(user_id),
        deviceName = device_name,
        deviceType = device_type,
        ipAddress = ip_address,
        userAgent = user_agent,
        lastActiveAt = parseDateTime(last_active_at),
        createdAt = parseDateTime(created_at),
        isCurrent = is_current
    )

    private fun LoginEventDto.toDomain() = LoginEvent(
        id = UUID.fromString(id),
        userId = UUID.fromString(user_id),
        eventType = event_type,
        ipAddress = ip_address,
        userAgent = user_agent,
        createdAt = parseDateTime(created_at)
    )

    private fun TokenPriceResponse.toDomain(): TokenPrice {
        // A price flagged unavailable or with no USD value throws instead of being reported as
        // zero.
        if (unavailable == true || price_usd.isNullOrBlank()) {
            throw Exception("Token price is currently unavailable")
        }
        // Other missing decimals become zero and missing percentage changes become 0f. marketCap
        // alone stays null when absent or unparseable, which keeps unknown distinct from zero. A
        // missing last_updated uses the current instant.
        return TokenPrice(
            priceUsd = price_usd.parseBigDecimalSafe(),
            priceBnb = price_bnb.parseBigDecimalSafe(),
            priceChange1h = price_change_1h ?: 0f,
            priceChange24h = price_change_24h ?: 0f,
            priceChange7d = price_change_7d ?: 0f,
            volume24h = volume_24h.parseBigDecimalSafe(),
            liquidity = liquidity.parseBigDecimalSafe(),
            marketCap = market_cap?.takeIf { it.isNotBlank() }?.let { runCatching { BigDecimal(it) }.getOrNull() },
            lastUpdated = last_updated?.let { parseInstant(it) } ?: Instant.now()
        )
    }

    /**
     * Each point falls back to the current instant and a zero price when its fields do not parse.
     */
    private fun PricePointDto.toDomain() = PricePoint(
        timestamp = parseInstant(timestamp),
        price = price.parseBigDecimalSafe()
    )

    /**
     * is_connected comes from the server here, whereas observeCachedWallet reports true for any
     * cached row.
     */
    private fun WalletBalanceResponse.toDomain() = WalletInfo(
        address = address,
        balance = balance.parseBigDecimalSafe(),
        pendingRewards = pending_rewards.parseBigDecimalSafe(),
        isConnected = is_connected,
        lastSyncedAt = last_synced_at?.let { parseInstant(it) }
    )

    private fun TransactionDto.toDomain() = TokenTransaction(
        txHash = tx_hash,
        type = parseTransactionType(type),
        amount = amount.parseBigDecimalSafe(),
        timestamp = parseInstant(timestamp),
        status = parseTransactionStatus(status),
        description = description
    )

    private fun parseTransactionType(type: String): TransactionType {
        return try {
            // Matches the upper-cased name, so mining_reward becomes MINING_REWARD. Any name
            // outside the enum falls back to MINING_REWARD.
            TransactionType.valueOf(type.uppercase())
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            TransactionType.MINING_REWARD
        }
    }

    private fun parseTransactionStatus(status: String): TransactionStatus {
        return try {
            // Same upper-case lookup as parseTransactionType, so pending becomes PENDING. Unknown
            // statuses also become PENDING.
            TransactionStatus.valueOf(status.uppercase())
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            TransactionStatus.PENDING
        }
    }

    private fun parseDateTime(str: String): LocalDateTime {
        return try {
            // ISO_DATE_TIME accepts an optional offset or zone, which LocalDateTime.parse drops
            // without converting, so 10:00+03:00 keeps 10:00. Unparseable input becomes the
            // current local time.
            LocalDateTime.parse(str, DateTimeFormatter.ISO_DATE_TIME)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            LocalDateTime.now()
        }
    }

    private fun parseDate(str: String): LocalDate {
        return try {
            // Only the first ten characters are parsed, so a timestamp such as yyyy-MM-ddTHH:mm:ss
            // is cut to its yyyy-MM-dd part. Anything unparseable becomes the current date.
            LocalDate.parse(str.take(10), DateTimeFormatter.ISO_DATE)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            LocalDate.now()
        }
    }

    /**
     * Rebuilds a UserProfile each time the cached row changes, and emits null while no row exists.
     * Only username, display name, email, bio and avatar come from the cache; the other fields get
     * fixed values, such as level 1, role user, every verification flag false and timestamps of
     * now, until a fresh getProfile result is used.
     */
    override fun observeCachedProfile(): Flow<UserProfile?> =
        cachedProfileDao.observe().map { entity ->
            entity?.let { cachedProfileEntity ->
                UserProfile(
                    userId = UUID.fromString("00000000-0000-0000-0000-000000000000"),
                    username = cachedProfileEntity.username,
                    displayName = cachedProfileEntity.displayName,
                    email = cachedProfileEntity.email ?: "",
                    phone = null,
                    bio = cachedProfileEntity.bio,
                    avatarUrl = cachedProfileEntity.avatarUrl,
                    level = 1,
                    emailVerified = false,
                    phoneVerified = false,
                    totpEnabled = false,
                    telegramUsername = null,
                    twitterUsername = null,
                    snapchatUsername = null,
                    discordUsername = null,
                    instagramUsername = null,
                    tiktokUsername = null,
                    walletAddress = null,
                    role = "user",
                    hasPassword = true,
                    createdAt = java.time.LocalDateTime.now(),
                    updatedAt = java.time.LocalDateTime.now()
                )
            }
        }

    /**
     * Only total XP, level, the next-level value and both streak counts come from the cache.
     * xpToNextLevel is filled from the cached xpForNextLevel column, and badges, daily goal and
     * recent XP come back empty.
     */
    override fun observeCachedGamification(): Flow<GamificationProfile?> =
        cachedGamificationDao.observe().map { entity ->
            entity?.let { cachedGamificationEntity ->
                GamificationProfile(
                    xp = UserXP(
                        userId = UUID.fromString("00000000-0000-0000-0000-000000000000"),
                        totalXP = cachedGamificationEntity.totalXP.toLong(),
                        currentLevel = cachedGamificationEntity.currentLevel,
                        xpToNextLevel = cachedGamificationEntity.xpForNextLevel,
                        updatedAt = java.time.LocalDateTime.now()
                    ),
                    streak = UserStreak(
                        userId = UUID.fromString("00000000-0000-0000-0000-000000000000"),
                        currentStreak = cachedGamificationEntity.currentStreak,
                        longestStreak = cachedGamificationEntity.longestStreak,
                        lastActivityDate = null,
                        updatedAt = java.time.LocalDateTime.now()
                    ),
                    badges = emptyList(),
                    dailyGoal = null,
                    recentXP = emptyList()
                )
            }
        }

    /**
     * The balance text is parsed back with toBigDecimalOrNull and gives zero when null or
     * unparseable. Pending rewards are zero, and isConnected is true for any cached row.
     */
    override fun observeCachedWallet(): Flow<WalletInfo?> =
        cachedWalletDao.observe().map { entity ->
            entity?.let { cachedWalletEntity ->
                WalletInfo(
                    address = cachedWalletEntity.walletAddress.orEmpty(),
                    balance = cachedWalletEntity.balance?.toBigDecimalOrNull() ?: BigDecimal.ZERO,
                    pendingRewards = BigDecimal.ZERO,
                    isConnected = true,
                    lastSyncedAt = null
                )
            }
        }

    /**
     * Null, blank or non-numeric text gives zero: 12.50 parses as 12.50, and abc gives 0.
     */
    private fun String?.parseBigDecimalSafe(): BigDecimal {
        if (this.isNullOrBlank()) return BigDecimal.ZERO
        return runCatching { BigDecimal(this) }.getOrNull() ?: BigDecimal.ZERO
    }

    private fun parseInstant(str: String): Instant {
        return try {
            // Instant.parse needs an offset, such as a trailing Z. A string without one is retried
            // as a local date-time read as UTC, and anything else becomes the current instant.
            Instant.parse(str)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            try {
                LocalDateTime.parse(str, DateTimeFormatter.ISO_DATE_TIME)
                    .atZone(java.time.ZoneOffset.UTC)
                    .toInstant()
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                Instant.now()
            }
        }
    }
}
