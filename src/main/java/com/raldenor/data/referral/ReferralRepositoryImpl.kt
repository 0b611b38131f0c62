package com.raldenor.data.referral

import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.core.data.integrity.UserIntegrityHelper
import com.raldenor.core.data.room.dao.CachedReferralDao
import com.raldenor.core.network.api.ReferralApi
import com.raldenor.core.network.model.referral.CreateAuctionRequest
import com.raldenor.core.network.model.referral.CreateTeamRequest
import com.raldenor.core.network.model.referral.LeaderboardEntryResponse
import com.raldenor.core.network.model.referral.LotReferralStatsResponse
import com.raldenor.core.network.model.referral.MemGuardLicenseQuoteRequest
import com.raldenor.core.network.model.referral.PlaceBidRequest
import com.raldenor.core.network.model.referral.PlaceDeferredBidsRequest
import com.raldenor.core.network.model.referral.ReferralAuctionResponse
import com.raldenor.core.network.model.referral.ReferralBadgeDto
import com.raldenor.core.network.model.referral.ReferralBidResponse
import com.raldenor.core.network.model.referral.ReferralDashboardResponse
import com.raldenor.core.network.model.referral.ReferralEarningResponse
import com.raldenor.core.network.model.referral.ReferralRankResponse
import com.raldenor.core.network.model.referral.ReferralTeamResponse
import com.raldenor.core.network.model.referral.SetAutoOverbidRequest
import com.raldenor.core.network.model.referral.SimpleReferralCodeResponse
import com.raldenor.core.network.model.referral.TreeNodeDto
import com.raldenor.core.network.model.referral.UserChallengeProgressDto
import com.raldenor.core.network.model.referral.WithdrawalRequest
import com.raldenor.core.network.model.referral.WithdrawalResponse
import com.raldenor.domain.referral.model.AuctionStatus
import com.raldenor.domain.referral.model.AuctionStep
import com.raldenor.domain.referral.model.AutoOverbid
import com.raldenor.domain.referral.model.ClaimRewardResult
import com.raldenor.domain.referral.model.EarningStatus
import com.raldenor.domain.referral.model.EarningsPage
import com.raldenor.domain.referral.model.LeaderboardEntry
import com.raldenor.domain.referral.model.LotReferralStats
import com.raldenor.domain.referral.model.MemGuardLicensePaymentPage
import com.raldenor.domain.referral.model.MemGuardLicenseQuote
import com.raldenor.domain.referral.model.MemGuardLicenseReceipt
import com.raldenor.domain.referral.model.MemGuardLicenseSnapshot
import com.raldenor.domain.referral.model.MemGuardReferralException
import com.raldenor.domain.referral.model.RecentReferralData
import com.raldenor.domain.referral.model.ReferralAttribution
import com.raldenor.domain.referral.model.ReferralAuction
import com.raldenor.domain.referral.model.ReferralBadgeModel
import com.raldenor.domain.referral.model.ReferralBadgeTier
import com.raldenor.domain.referral.model.ReferralBid
import com.raldenor.domain.referral.model.ReferralChallengeProgress
import com.raldenor.domain.referral.model.ReferralChallengeReward
import com.raldenor.domain.referral.model.ReferralChallengeType
import com.raldenor.domain.referral.model.ReferralCode
import com.raldenor.domain.referral.model.ReferralDashboard
import com.raldenor.domain.referral.model.ReferralEarning
import com.raldenor.domain.referral.model.ReferralGamification
import com.raldenor.domain.referral.model.ReferralLevelStat
import com.raldenor.domain.referral.model.ReferralNodeStatus
import com.raldenor.domain.referral.model.ReferralPromo
import com.raldenor.domain.referral.model.ReferralRank
import com.raldenor.domain.referral.model.ReferralRewardType
import com.raldenor.domain.referral.model.ReferralStats
import com.raldenor.domain.referral.model.ReferralTreeData
import com.raldenor.domain.referral.model.ReferralTreeNode
import com.raldenor.domain.referral.model.ReferralWithdrawal
import com.raldenor.domain.referral.model.WithdrawalStatus
import com.raldenor.domain.referral.repository.CachedReferralData
import com.raldenor.domain.referral.repository.ReferralRepository
import com.raldenor.domain.referral.repository.ReferralTeamDomain
import com.raldenor.domain.referral.repository.ReferralTeamMemberDomain
import com.raldenor.domain.referral.repository.ReferralTeamStatsDomain
import java.math.BigDecimal
import java.time.Instant
import java.time.OffsetDateTime
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject
import retrofit2.Response

/**
 * [ReferralRepository] over [ReferralApi]. HTTP errors fail with an exception whose message is the
 * server's `error` field (or `HTTP <code>`); MemGuard calls fail with [MemGuardReferralException].
 */
@Singleton
class ReferralRepositoryImpl @Inject constructor(
    private val api: ReferralApi,
    private val cachedReferralDao: CachedReferralDao,
    private val securityPreferences: SecurityPreferences,
    private val userIntegrityHelper: UserIntegrityHelper,
) : ReferralRepository {

    override suspend fun getCode(): Result<ReferralCode> = call({ api.getCode() }) { it.toDomain() }

    override suspend fun getStats(): Result<ReferralStats> = call({ api.getDashboard() }) { it.toStats() }

    override suspend fun getTree(nodeId: String?, depth: Int, limit: Int): Result<ReferralTreeData> =
        call({ api.getTree(nodeId, depth, limit) }) { body ->
            val root = body.rootNode?.toDomain()
                ?: ReferralTreeNode(
                    id = nodeId ?: "",
                    userId = nodeId ?: "",
                    nickname = "",
                    level = 0,
                    parentId = null,
                    children = body.children.map { it.toDomain() },
                )
            ReferralTreeData(rootNode = root, totalNodes = body.totalNodes, maxDepth = body.maxDepth)
        }

    override suspend fun getLevelStats(): Result<List<ReferralLevelStat>> = call({ api.getLevelStats() }) { body ->
        body.levelStats.map {
            ReferralLevelStat(it.level, it.percentage.toFloat(), it.referrals, BigDecimal.valueOf(it.earnings), it.isActive)
        }
    }

    override suspend fun getEarnings(limit: Int, offset: Int): Result<List<ReferralEarning>> =
        call({ api.getEarnings(limit, offset) }) { body -> body.earnings.map { it.toDomain() } }

    override suspend fun getEarningsPage(limit: Int, offset: Int): Result<EarningsPage> =
        call({ api.getEarnings(limit, offset) }) { body ->
            EarningsPage(
                earnings = body.earnings.map { it.toDomain() },
                total = body.total,
                hasMore = offset + body.earnings.size < body.total,
            )
        }

    override suspend fun requestWithdrawal(
        amount: BigDecimal,
        walletAddress: String,
        idempotencyKey: String,
    ): Result<ReferralWithdrawal> {
        val integrityToken = userIntegrityHelper.requestToken().ifBlank { null }
        return call({
            api.requestWithdrawal(integrityToken, WithdrawalRequest(amount.toDouble(), walletAddress, idempotencyKey))
        }) { it.toDomain() }
    }

    override suspend fun getWithdrawals(): Result<List<ReferralWithdrawal>> =
        call({ api.getWithdrawals() }) { body -> body.withdrawals.map { it.toDomain() } }

    override suspend fun trackClick(code: String): Result<Unit> = callUnit { api.trackClick(code) }

    override suspend fun getDashboard(): Result<ReferralDashboard> = call({ api.getDashboard() }) { body ->
        ReferralDashboard(
            code = ReferralCode(
                id = "",
                userId = body.stats.userId,
                code = body.code,
                linkClicks = 0,
                registrations = 0,
                conversions = 0,
                isActive = true,
                referralLink = body.referralLink.ifBlank { null },
            ),
            stats = body.toStats(),
            recentEarnings = body.recentEarnings.map { it.toDomain() },
            ranks = body.ranks.map { it.toDomain() },
            recentReferrals = body.recentReferrals.orEmpty().map {
                RecentReferralData(it.userId, it.username, it.avatarUrl, it.level, it.joinedAt)
            },
        )
    }

    override suspend fun getActivePromo(): Result<ReferralPromo?> = call({ api.getActivePromo() }, nullOn404 = true) { dto ->
        ReferralPromo(
            id = dto.id,
            title = dto.name,
            description = dto.description,
            multiplier = dto.multiplier.toFloat(),
            expiresAt = parseInstant(dto.endsAt)?.toEpochMilli() ?: 0L,
            bannerUrl = null,
        )
    }

    override suspend fun getReferralAttribution(): Result<ReferralAttribution?> {
        val actor = securityPreferences.getUserId()
            ?: return Result.failure(MemGuardReferralException("actor_unavailable"))
        return memGuardCall(actor, { api.getReferralAttribution() }) { it.toMemGuardDomain(actor) }
    }

    override suspend fun getGamificationProfile(): Result<ReferralGamification> =
        call({ api.getGamificationProfile() }) { dto ->
            ReferralGamification(
                userId = securityPreferences.getUserId() ?: "",
                level = dto.currentLevel,
                xp = dto.totalXp,
                xpToNextLevel = dto.xpToNextLevel,
                badges = dto.recentBadges.map { it.toDomain() },
                streak = dto.streak?.currentStreak ?: 0,
                multiplier = dto.currentMultiplier.toFloat(),
                totalPointsEarned = dto.totalXp,
            )
        }

    override suspend fun getChallenges(): Result<List<ReferralChallengeProgress>> =
        call({ api.getWeeklyChallenges() }) { body -> body.challenges.map { it.toDomain() } }

    override suspend fun claimChallengeReward(challengeId: String): Result<ClaimRewardResult> =
        call({ api.claimChallengeReward(challengeId) }) { dto ->
            ClaimRewardResult(
                success = dto.success,
                message = dto.message,
                rewardAmount = dto.rewardAmount?.let { BigDecimal.valueOf(it) },
                xpEarned = dto.xpEarned,
                newLevel = dto.newLevel,
                badgeUnlocked = dto.badgeUnlocked?.toDomain(),
            )
        }

    override suspend fun createTeam(name: String, description: String): Result<ReferralTeamDomain> =
        call({ api.createTeam(CreateTeamRequest(name, description)) }) { it.toDomain() }

    override suspend fun getMyTeams(): Result<List<ReferralTeamDomain>> =
        call({ api.getMyTeams() }) { body -> body.teams.map { it.toDomain() } }

    override suspend fun getTeamStats(teamId: String): Result<ReferralTeamStatsDomain> =
        call({ api.getTeamStats(teamId) }) { ReferralTeamStatsDomain(it.teamId, it.totalEarned) }

    override suspend fun getAuctionHistory(status: String?): Result<List<ReferralAuction>> =
        call({ api.getAuctionHistory(status = status) }) { body -> body.auctions.map { it.toDomain() } }

    override suspend fun getAuction(id: String): Result<ReferralAuction> = call({ api.getAuction(id) }) { it.toDomain() }

    override suspend fun getAuctionBids(auctionId: String): Result<List<ReferralBid>> =
        call({ api.getAuctionBids(auctionId) }) { body -> body.map { it.toDomain() } }

    override suspend fun getActiveAuctions(): Result<List<ReferralAuction>> =
        call({ api.getActiveAuctions() }) { body -> body.map { it.toDomain() } }

    override suspend fun getMyAuctions(limit: Int, offset: Int): Result<Pair<List<ReferralAuction>, Long>> =
        call({ api.getMyAuctions(limit, offset) }) { body -> body.auctions.map { it.toDomain() } to body.total }

    override suspend fun getMyBids(limit: Int, offset: Int): Result<Pair<List<ReferralBid>, Long>> =
        call({ api.getMyBids(limit, offset) }) { body -> body.bids.map { it.toDomain() } to body.total }

    override suspend fun createAuction(targetUserId: String, startPrice: BigDecimal): Result<ReferralAuction> =
        call({ api.createAuction(CreateAuctionRequest(targetUserId, startPrice.toDouble())) }) { it.toDomain() }

    override suspend fun placeBid(auctionId: String, amount: BigDecimal): Result<Unit> =
        callUnit { api.placeBid(auctionId, PlaceBidRequest(amount.toDouble())) }

    override suspend fun placeDeferredBids(auctionId: String, amounts: List<BigDecimal>): Result<Unit> =
        callUnit { api.placeDeferredBids(auctionId, PlaceDeferredBidsRequest(amounts.map { it.toDouble() })) }

    override suspend fun setAutoOverbid(auctionId: String, maxAmount: BigDecimal): Result<Unit> =
        callUnit { api.setAutoOverbid(auctionId, SetAutoOverbidRequest(maxAmount.toDouble())) }

    override suspend fun getAutoOverbid(auctionId: String): Result<AutoOverbid?> =
        call({ api.getAutoOverbid(auctionId) }, nullOn404 = true) { dto ->
            dto.id?.let { id ->
                AutoOverbid(
                    id = id,
                    auctionId = dto.auctionId ?: auctionId,
                    bidderId = dto.bidderId ?: "",
                    maxAmount = BigDecimal.valueOf(dto.maxAmount ?: 0.0),
                    isActive = dto.isActive || dto.active == true,
                    createdAt = parseInstant(dto.createdAt) ?: Instant.EPOCH,
                    cancelledAt = parseInstant(dto.cancelledAt),
                )
            }
        }

    override suspend fun cancelAutoOverbid(auctionId: String): Result<Unit> = callUnit { api.cancelAutoOverbid(auctionId) }

    /**
     * The wallet transfer link (EIP-681) for paying MemGuard licences: the token contract's
     * transfer to the policy receiver. Fails while the account may not receive payment instructions.
     */
    override suspend fun getMemGuardTransferUrl(expectedActorId: String?): Result<String> =
        getMemGuardLicenses(expectedActorId).mapCatching { snapshot ->
            val policy = snapshot.policy
            if (!snapshot.paymentInstructionsReady || policy == null) {
                throw MemGuardReferralException("payment_instructions_unavailable", userId = snapshot.userId)
            }
            "ethereum:${policy.tokenContract}@${policy.chainId}/transfer?address=${policy.receiver}"
        }

    override suspend fun getMemGuardLicenses(): Result<MemGuardLicenseSnapshot> = getMemGuardLicenses(null)

    private suspend fun getMemGuardLicenses(expectedActorId: String?): Result<MemGuardLicenseSnapshot> {
        val actor = expectedActorId ?: securityPreferences.getUserId()
            ?: return Result.failure(MemGuardReferralException("actor_unavailable"))
        return memGuardCall(actor, { api.getMemGuardLicenses() }) { it.toMemGuardDomain(actor) }
    }

    override suspend fun getMemGuardLicensePayments(cursor: String?, limit: Int): Result<MemGuardLicensePaymentPage> {
        val actor = securityPreferences.getUserId()
            ?: return Result.failure(MemGuardReferralException("actor_unavailable"))
        return memGuardCall(actor, { api.getMemGuardLicensePayments(cursor, limit) }) { it.toMemGuardDomain(actor) }
    }

    override suspend fun quoteMemGuardLicenses(
        amountPlex: String,
        expectedAccountVersion: String,
        expectedRulesVersion: String,
    ): Result<MemGuardLicenseQuote> {
        val actor = securityPreferences.getUserId()
            ?: return Result.failure(MemGuardReferralException("actor_unavailable"))
        return memGuardCall(actor, {
            api.quoteMemGuardLicenses(MemGuardLicenseQuoteRequest(amountPlex, expectedAccountVersion, expectedRulesVersion))
        }) { it.toMemGuardDomain(actor) }
    }

    override suspend fun getMemGuardLicenseReceipt(id: String): Result<MemGuardLicenseReceipt> {
        val actor = securityPreferences.getUserId()
            ?: return Result.failure(MemGuardReferralException("actor_unavailable"))
        return memGuardCall(actor, { api.getMemGuardLicenseReceipt(id) }) { it.toMemGuardDomain(actor) }
    }

    override fun observeCachedReferral(): Flow<CachedReferralData?> = CachedReferralFlow(cachedReferralDao.observe())

    override suspend fun getLeaderboard(limit: Int): Result<List<LeaderboardEntry>> =
        call({ api.getLeaderboard(limit) }) { body -> body.entries.map { it.toDomain() } }

    override suspend fun getRanks(): Result<List<ReferralRank>> = call({ api.getRanks() }) { body -> body.ranks.map { it.toDomain() } }

    override suspend fun getUserLeaderboardPosition(): Result<Pair<Int, LeaderboardEntry?>> =
        call({ api.getUserLeaderboardPosition() }) { dto ->
            dto.position to LeaderboardEntry(
                rank = dto.position,
                userId = dto.userId,
                username = dto.username,
                totalReferrals = dto.totalReferrals,
                totalEarnings = BigDecimal.valueOf(dto.totalEarnings),
                currentRank = dto.currentRank?.toDomain(),
                rankName = dto.currentRank?.displayName,
            )
        }

    override suspend fun regenerateCode(): Result<ReferralCode> = call({ api.regenerateCode() }) { it.toDomain() }

    // ── Calls ────────────────────────────────────────────────────────────

    private suspend fun <T, R> call(
        request: suspend () -> Response<T>,
        nullOn404: Boolean = false,
        map: (T) -> R,
    ): Result<R> = try {
        val response = request()
        val body = response.body()
        when {
            response.isSuccessful && body != null -> Result.success(map(body))
            nullOn404 && (response.code() == 404 || response.code() == 204) -> Result.success(null as R)
            else -> Result.failure(Exception(errorCode(response)))
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    private suspend fun callUnit(request: suspend () -> Response<Unit>): Result<Unit> = try {
        val response = request()
        if (response.isSuccessful) Result.success(Unit) else Result.failure(Exception(errorCode(response)))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    private suspend fun <T, R> memGuardCall(actor: String, request: suspend () -> Response<T>, map: (T) -> R): Result<R> = try {
        val response = request()
        val body = response.body()
        if (response.isSuccessful && body != null) {
            Result.success(map(body))
        } else {
            Result.failure(
                MemGuardReferralException(
                    code = errorCode(response),
                    httpStatus = response.code(),
                    retryAfterSeconds = response.headers()["Retry-After"]?.toLongOrNull(),
                    actorId = actor,
                )
            )
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: MemGuardReferralException) {
        Result.failure(e)
    } catch (e: Exception) {
        Result.failure(MemGuardReferralException("network_error", cause = e, actorId = actor))
    }

    /** The `error` (or `code`) field of a JSON error body, else `HTTP <code>`. */
    private fun errorCode(response: Response<*>): String {
        val body = runCatching { response.errorBody()?.string() }.getOrNull()
        val json = runCatching { JSONObject(body ?: "") }.getOrNull()
        return json?.optString("error")?.ifBlank { null }
            ?: json?.optString("code")?.ifBlank { null }
            ?: "HTTP ${response.code()}"
    }

    private fun parseInstant(value: String?): Instant? = value?.let { v ->
        runCatching { OffsetDateTime.parse(v).toInstant() }.getOrElse { runCatching { Instant.parse(v) }.getOrNull() }
    }

    private fun money(value: Double): BigDecimal = BigDecimal.valueOf(value)

    // ── Mappers ──────────────────────────────────────────────────────────

    private fun SimpleReferralCodeResponse.toDomain() = ReferralCode(
        id = "",
        userId = securityPreferences.getUserId() ?: "",
        code = code,
        linkClicks = 0,
        registrations = 0,
        conversions = 0,
        isActive = true,
        referralLink = referralLink ?: link,
    )

    private fun ReferralDashboardResponse.toStats() = ReferralStats(
        userId = stats.userId,
        directReferrals = stats.directReferrals,
        totalReferrals = stats.totalReferrals,
        maturedReferrals = stats.maturedReferrals,
        totalEarnings = money(stats.totalEarnings),
        pendingEarnings = money(stats.pendingEarnings),
        withdrawnEarnings = money(stats.withdrawnEarnings),
        lastEarningAt = parseInstant(stats.lastEarningAt),
        currentRank = (rank ?: stats.currentRank)?.toDomain(),
        nextRank = nextRank?.toDomain(),
        rankProgress = rankProgress,
    )

    private fun ReferralRankResponse.toDomain() = ReferralRank(
        id = id,
        name = name,
        displayName = displayName,
        minDirectReferrals = minDirectReferrals,
        minTotalReferrals = minTotalReferrals,
        minTotalEarnings = money(minTotalEarnings),
        iconUrl = iconUrl,
        sortOrder = sortOrder,
    )

    private fun ReferralEarningResponse.toDomain() = ReferralEarning(
        id = id,
        userId = userId,
        refereeId = refereeId,
        sourceTransactionId = sourceTransactionId,
        level = level,
        percentage = money(percentage),
        amount = money(amount),
        status = EarningStatus.fromValue(status),
        description = description,
        createdAt = parseInstant(createdAt) ?: Instant.EPOCH,
    )

    private fun WithdrawalResponse.toDomain() = ReferralWithdrawal(
        id = id,
        userId = userId,
        amount = money(amount),
        walletAddress = walletAddress,
        network = network,
        txHash = txHash,
        status = WithdrawalStatus.fromValue(status),
        errorMessage = errorMessage,
        createdAt = parseInstant(createdAt) ?: Instant.EPOCH,
        processedAt = parseInstant(processedAt),
        rawStatus = status,
    )

    private fun TreeNodeDto.toDomain(): ReferralTreeNode = ReferralTreeNode(
        id = id,
        userId = userId,
        nickname = nickname,
        level = level,
        parentId = parentId,
        children = children.map { it.toDomain() },
        directReferrals = directReferrals,
        totalTeamSize = totalTeamSize,
        totalEarnings = money(totalEarnings),
        monthlyEarnings = money(monthlyEarnings),
        status = ReferralNodeStatus.fromString(status),
        joinedAt = parseInstant(joinedAt),
        lastActiveAt = parseInstant(lastActiveAt),
        hasMoreChildren = hasMoreChildren,
    )

    private fun ReferralBadgeDto.toDomain() = ReferralBadgeModel(
        id = badgeId ?: badge?.id ?: id,
        name = name ?: titleEn ?: badge?.titleEn ?: code ?: "",
        description = description ?: "",
        iconUrl = iconUrl ?: badge?.iconUrl,
        tier = ReferralBadgeTier.fromString(tier ?: rarity ?: badge?.rarity ?: ""),
        earnedAt = parseInstant(earnedAt)?.toEpochMilli(),
        isEarned = isEarned ?: earned ?: (earnedAt != null),
    )

    private fun UserChallengeProgressDto.toDomain(): ReferralChallengeProgress {
        val rewardType = ReferralRewardType.fromString(rewardType)
        return ReferralChallengeProgress(
            id = id,
            challengeId = challengeId,
            title = titleEn,
            description = titleRu,
            type = ReferralChallengeType.WEEKLY,
            target = targetValue,
            current = currentValue,
            reward = ReferralChallengeReward(
                type = rewardType,
                amount = money(rewardValue),
                xp = if (rewardType == ReferralRewardType.XP_BONUS) rewardValue.toInt() else 0,
            ),
            expiresAt = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(daysRemaining.toLong()),
            isCompleted = completedAt != null || status == "completed" || status == "claimed",
            isClaimed = claimedAt != null || status == "claimed",
        )
    }

    private fun ReferralTeamResponse.toDomain() = ReferralTeamDomain(
        id = id,
        name = name,
        description = description,
        createdBy = createdBy,
        isActive = isActive,
        members = members.map { ReferralTeamMemberDomain(it.id, it.userId, it.role, it.sharePercent, it.joinedAt) },
        code = code?.code,
        createdAt = createdAt,
    )

    private fun ReferralAuctionResponse.toDomain() = ReferralAuction(
        id = id,
        targetUserId = targetUserId,
        targetUsername = targetUsername ?: targetUser?.nickname,
        targetAvatarUrl = targetUser?.avatarUrl,
        startPrice = money(startPrice),
        currentPrice = money(currentPrice),
        status = AuctionStatus.fromString(status),
        currentStep = AuctionStep.fromInt(currentStep),
        winnerId = winnerId,
        winnerUsername = winnerUsername,
        bidsCount = bidsCount,
        endsAt = parseInstant(endsAt),
        startedAt = parseInstant(startedAt),
        topBidderName = highestBid?.bidderName,
        estimatedMonthlyRoi = estimatedMonthlyRoi?.let { money(it) },
        lotReferral = lotReferral?.toDomain(),
    )

    private fun LotReferralStatsResponse.toDomain() = LotReferralStats(
        isActive = isActive,
        nodesCount = nodesCount,
        onlineNodesCount = onlineNodesCount,
        recentHeartbeatNodesCount = recentHeartbeatNodesCount,
        lastHeartbeatAt = parseInstant(lastHeartbeatAt),
        directReferrals = directReferrals,
        totalStructureSize = totalStructureSize,
        avgMonthlyEarning = money(avgMonthlyEarning),
        recentEarnings90d = money(recentEarnings90d),
        eligibleForAuction = eligibleForAuction,
        riskLevel = riskLevel,
    )

    private fun ReferralBidResponse.toDomain() = ReferralBid(
        id = id,
        auctionId = auctionId,
        bidderId = bidderId,
        bidderName = bidderName,
        amount = money(amount),
        createdAt = parseInstant(createdAt) ?: Instant.EPOCH,
        auctionStatus = auctionStatus?.let { AuctionStatus.fromString(it) },
        auctionCurrentPrice = auctionCurrentPrice?.let { money(it) },
        auctionTargetUserId = auctionTargetUserId,
        auctionWinnerId = auctionWinnerId,
    )

    private fun LeaderboardEntryResponse.toDomain() = LeaderboardEntry(
        rank = rank,
        userId = userId,
        username = username,
        avatarUrl = avatarUrl,
        totalReferrals = totalReferrals,
        totalEarnings = money(totalEarnings),
        currentRank = currentRank?.toDomain(),
        rankName = rankName,
    )
}
