/*
 * Gathers dashboard data from several HTTP APIs. Each call returns a Retrofit-style response,
 * which the code checks through isSuccessful, body, code and errorBody before mapping it into the
 * dashboard's domain models. Many methods wrap their outcome in Result, rethrow
 * CancellationException so coroutine cancellation still propagates, and turn every other exception
 * into a failure. The rest return plain defaults such as null, zero, an empty list or an offline
 * state. Balance and gamification results are written to Room DAOs whenever they load, and the
 * observe methods expose those rows as Flows for offline display. Two volatile fields carry state
 * between calls: the last workload earnings rate and the deadline of a token-price cooldown.
 */
package com.raldenor.feature.dashboard.data

import com.raldenor.core.common.util.Logger
import com.raldenor.core.data.room.dao.CachedBalanceDao
import com.raldenor.core.data.room.dao.CachedGamificationDao
import com.raldenor.core.data.room.entity.CachedBalanceEntity
import com.raldenor.core.data.room.entity.CachedGamificationEntity
import com.raldenor.core.network.api.CabinetApi
import com.raldenor.core.network.api.ContextApi
import com.raldenor.core.network.api.NetworkStatsApi
import com.raldenor.core.network.api.NodeApi
import com.raldenor.core.network.api.ProviderApi
import com.raldenor.core.network.api.ReferralApi
import com.raldenor.core.network.api.decisionSummaryOrNull
import com.raldenor.core.network.model.campaign.ProviderAdResponse
import com.raldenor.core.network.model.campaign.ReportImpressionsRequest
import com.raldenor.core.network.model.request.NodeRegisterRequest
import com.raldenor.feature.profile.data.ProfileApi
import com.raldenor.feature.profile.data.TokenApi

import java.math.BigDecimal
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Dashboard repository combining billing, provider, gamification, network,
 * token and context APIs with a local offline cache.
 */
@Singleton
class DashboardRepositoryImpl @Inject constructor(
    private val cabinetApi: CabinetApi,
    private val providerApi: ProviderApi,
    private val profileApi: ProfileApi,
    private val networkStatsApi: NetworkStatsApi,
    private val nodeApi: NodeApi,
    private val tokenApi: TokenApi,
    private val contextApi: ContextApi,
    private val cachedBalanceDao: CachedBalanceDao,
    private val cachedGamificationDao: CachedGamificationDao,
    private val referralApi: ReferralApi
) : DashboardRepository {

    /**
     * Last totalEarningsPerHour from a successful getWorkloadData call, and 0.0 until one
     * succeeds. It is volatile so that a value written on one coroutine thread is seen by
     * getCachedEarningsPerHour on any other thread.
     */
    @Volatile
    private var cachedEarnings: Double = 0.0
    /**
     * Epoch-millisecond deadline before which getTokenPrice fails at once without a network call.
     * 0 means no cooldown is active.
     */
    @Volatile
    private var tokenPriceUnavailableUntil: Long = 0L

    /**
     * Returns the last workload rate with no network call, so it can be stale or 0.0 if
     * getWorkloadData never succeeded.
     */
    override fun getCachedEarningsPerHour(): Double = cachedEarnings

    /**
     * The billing balance is mandatory and pending earnings are optional. A missing or failed
     * billing response fails the whole call, while a failed earnings response only yields zero
     * pending. An exception thrown by either API still makes the result a failure.
     */
    override suspend fun getBalanceData(): Result<BalanceData> {
        return try {
            val billingResponse = cabinetApi.getBillingInfo()
            val billing = billingResponse.body()
            if (!billingResponse.isSuccessful || billing == null) {
                throw IllegalStateException("billing balance unavailable: HTTP ${billingResponse.code()}")
            }
            // BigDecimal.valueOf goes through Double.toString, so 0.1 becomes exactly 0.1 rather
            // than its binary expansion.
            val customerBalance = BigDecimal.valueOf(billing.balance)

            val providerResponse = providerApi.getEarnings()
            val pendingEarnings = if (providerResponse.isSuccessful) {
                providerResponse.body()?.let { BigDecimal.valueOf(it.pendingEarnings) } ?: BigDecimal.ZERO
            } else {
                BigDecimal.ZERO
            }

            // The cache row is written only after both values are known. If the upsert throws, the
            // call fails even though the data was fetched.
            val balanceData = BalanceData(
                customerBalance = customerBalance,
                pendingEarnings = pendingEarnings
            )

            // Cache for offline use
            cachedBalanceDao.upsert(
                CachedBalanceEntity(
                    balance = customerBalance.toPlainString(),
                    pendingEarnings = pendingEarnings.toPlainString()
                )
            )

            Result.success(balanceData)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * An HTTP error or an empty body is reported as a successful zero, so only a thrown exception
     * produces a failure. Callers cannot tell "no balance" apart from "server error".
     */
    override suspend fun getProviderAvailableBalance(): Result<BigDecimal> {
        return try {
            val response = providerApi.getBalance()
            val available = if (response.isSuccessful) {
                response.body()?.let { BigDecimal.valueOf(it.available) } ?: BigDecimal.ZERO
            } else {
                BigDecimal.ZERO
            }
            Result.success(available)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Derives the streak multiplier and daily goal values on the client from the raw profile
     * sections, then caches only the streak fields. A non-success response throws the error body
     * text, which then becomes a failure.
     */
    override suspend fun getGamificationData(): Result<GamificationData> {
        return try {
            val response = profileApi.getGamificationProfile()
            if (response.isSuccessful) {
                val body = response.body() ?: throw Exception("Empty response body for gamification profile")

                // Extract from streak and today_goal sections
                val streak = body.streak
                val dailyGoal = body.today_goal

                // A missing streak section counts as a zero streak, which maps to the 1.0
                // multiplier.
                val currentStreak = streak?.current_streak ?: 0
                // Thresholds are checked from highest to lowest, so the first match wins. For
                // example, a 10-day streak fails 60, 30 and 14, then matches 7 and gets 1.25. A
                // 2-day streak gets 1.0.
                val streakMultiplier = when {
                    currentStreak >= 60 -> 2.5f
                    currentStreak >= 30 -> 2.0f
                    currentStreak >= 14 -> 1.5f
                    currentStreak >= 7 -> 1.25f
                    currentStreak >= 3 -> 1.1f
                    else -> 1.0f
                }
                val longestStreak = streak?.longest_streak ?: 0
                // True only when the streak reached at least 3 days, since every lower streak maps
                // to exactly 1.0.
                val hasStreakBonus = streakMultiplier > 1.0f
                val dailyGoalProgress = dailyGoal?.uptime_achieved ?: 0
                // Without a today_goal section, progress is 0 out of a default target of 100.
                val dailyGoalTarget = dailyGoal?.uptime_target ?: 100
                // The goal doubles the bonus only when is_completed is explicitly true. Null or
                // false both give 1.0.
                val dailyGoalBonus = if (dailyGoal?.is_completed == true) 2.0f else 1.0f
                val protectedByMaintenance = streak?.protected_by_maintenance ?: false

                val data = GamificationData(
                    currentStreak = currentStreak,
                    longestStreak = longestStreak,
                    streakMultiplier = streakMultiplier,
                    hasStreakBonus = hasStreakBonus,
                    bonusProgress = dailyGoalProgress,
                    bonusTarget = dailyGoalTarget,
                    bonusMultiplier = dailyGoalBonus,
                    streakProtectedByMaintenance = protectedByMaintenance
                )

                // Cache for offline use
                cachedGamificationDao.upsert(
                    CachedGamificationEntity(
                        currentStreak = data.currentStreak,
                        longestStreak = data.longestStreak,
                        streakMultiplier = data.streakMultiplier
                    )
                )

                Result.success(data)
            } else {
                throw Exception(response.errorBody()?.string() ?: "Failed to get gamification profile")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Requests the weekly board with 100 entries and turns the caller's rank into a rough
     * percentile of the returned entries.
     */
    override suspend fun getLeaderboardPosition(): Result<LeaderboardData> {
        return try {
            val response = profileApi.getLeaderboard("weekly", 100)
            if (response.isSuccessful) {
                val body = response.body() ?: throw Exception("Empty response body for leaderboard")
                // A missing rank defaults to 100, the bottom of the requested page.
                val rank = body.my_rank ?: 100
                // An absent or empty board is treated as one entry, which avoids dividing by zero.
                val total = (body.leaderboard?.size ?: 1).coerceAtLeast(1)
                // For example, rank 12 of 100 entries gives 12.0, so the percentile is 12. Rank
                // 100 with one entry gives 10000, clamped to 100. Rank 0 gives 0, raised to 1.
                val percentile = ((rank.toFloat() / total) * 100).toInt().coerceIn(1, 100)
                // The bonus flag is set for any percentile up to 15, not just the top ten.
                val isTopTen = percentile <= 15
                val leaderboardData = LeaderboardData(
                    myRank = rank,
                    topPercent = percentile,
                    hasTopRankBonus = isTopTen
                )
                Result.success(leaderboardData)
            } else {
                throw Exception(response.errorBody()?.string() ?: "Failed to get leaderboard")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getNetworkStats(): Result<NetworkStatsData> {
        return try {
            val response = networkStatsApi.getNetworkStats()
            if (response.isSuccessful) {
                val body = response.body() ?: throw Exception("Empty response body for network stats")
                Result.success(
                    NetworkStatsData(
                        activeMinersCount = body.activeMinersCount.coerceAtLeast(1),
                        avgDailyEarnings = body.avgDailyEarnings,
                        totalTasksToday = body.totalTasksToday,
                        networkReliability = body.networkReliability
                    )
                )
            } else {
                throw Exception(response.errorBody()?.string() ?: "Failed to get network stats")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getEarningsData(): Result<EarningsData> {
        return try {
            val response = providerApi.getEarnings()
            if (response.isSuccessful) {
                val body = response.body() ?: throw Exception("Empty response body for earnings")
                // The server rate is used when positive. Otherwise today's earnings are spread
                // over 8 hours, so 4.0 earned gives 0.5 per hour. With neither value positive, the
                // rate is 0.0.
                val hourlyRate = when {
                    body.hourlyRate > 0 -> body.hourlyRate
                    body.todayEarned > 0.0 -> body.todayEarned / 8.0
                    else -> 0.0
                }
                Result.success(
                    EarningsData(
                        todayEarned = body.todayEarned,
                        hourlyRate = hourlyRate,
                        pendingEarnings = body.pendingEarnings,
                        totalEarned = body.totalEarned,
                        weekEarned = body.weekEarned
                    )
                )
            } else {
                throw Exception(response.errorBody()?.string() ?: "Failed to get earnings")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Sets a five-minute cooldown after an HTTP failure or a response with no usable price. During
     * the cooldown, calls fail immediately without hitting the network.
     */
    override suspend fun getTokenPrice(): Result<Double> {
        return try {
            // Checked before any request, so repeated dashboard refreshes within 300000 ms of a
            // failure make no call.
            if (System.currentTimeMillis() < tokenPriceUnavailableUntil) {
                throw Exception("Token price cached as unavailable")
            }
            val response = tokenApi.getTokenPrice()
            if (!response.isSuccessful) {
                // 300000 ms is 5 minutes from now. A network exception thrown by the call itself
                // does not set this deadline.
                tokenPriceUnavailableUntil = System.currentTimeMillis() + 300_000 // 5 min cooldown on failure
                throw Exception("Failed to get token price: ${response.code()}")
            }
            // An empty body, an unparsable price string or a non-positive price fails this call
            // without starting the cooldown, so the next call retries.
            val body = response.body() ?: throw Exception("Empty response body for token price")
            val priceStr = body.price_usd
            // A response flagged unavailable or without a price starts the cooldown.
            if (body.unavailable == true || priceStr == null) {
                tokenPriceUnavailableUntil = System.currentTimeMillis() + 300_000 // 5 min cooldown
                throw Exception("Token price unavailable (no DEX pool)")
            }
            // The price arrives as a string. For example, "0.0042" parses to 0.0042, while text
            // such as "n/a" gives null and fails.
            val priceValue = priceStr.toDoubleOrNull() ?: throw Exception("Token price parse error: $priceStr")
            if (priceValue <= 0.0) {
                throw Exception("Token price is zero — DEX pool has no liquidity")
            }
            Result.success(priceValue)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Calls the home context endpoint separately from getHomeContextExtras, so using both costs
     * two requests. Success(null) means either an empty body or no decision summary.
     */
    override suspend fun getHomeDecisionSummary(): Result<DecisionSummaryData?> {
        return try {
            val response = contextApi.getHomeContext()
            if (!response.isSuccessful) {
                throw Exception("Failed to get home context: ${response.code()}")
            }
            val dto = response.body()
                ?: return Result.success(null)
            val summary = dto.decisionSummaryOrNull()
            Result.success(
                summary?.let {
                    // Copies each summary item one field at a time into the domain type, keeping
                    // the original item order.
                    DecisionSummaryData(
                        surface = it.surface,
                        itemCount = it.itemCount,
                        hasItems = it.hasItems,
                        items = it.items.map { item ->
                            DecisionSummaryItemData(
                                id = item.id,
                                appliesTo = item.appliesTo,
                                kind = item.kind,
                                message = item.message,
                                sourceRefs = item.sourceRefs
                            )
                        }
                    )
                }
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Every failure, whether an HTTP error, an empty body or an exception, collapses into null, so
     * null does not mean the wallet is unset.
     */
    override suspend fun getWalletAddress(): String? {
        return try {
            val response = tokenApi.getWalletAddress()
            if (response.isSuccessful) {
                response.body()?.address
            } else {
                null
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Every outcome except cancellation is returned as a state and not thrown, so callers don't need a try block.
     */
    override suspend fun getHomeContextExtras(): HomeContextExtrasState {
        // An HTTP error or an empty body returns a default non-offline state, without isStale or
        // hints.
        return try {
            val response = contextApi.getHomeContext()
            if (!response.isSuccessful) {
                return HomeContextExtrasState(isOffline = false)
            }
            val dto = response.body() ?: return HomeContextExtrasState(isOffline = false)

            val freshnessState = dto.freshness
            val isStale = !freshnessState.is_fully_fresh
            // A non-positive max age falls back to 300 seconds. For example, 0 gives an expiry
            // 300000 ms from now, while 60 gives now plus 60000 ms.
            val maxAgeSeconds = freshnessState.max_age_seconds.takeIf { it > 0 } ?: 300L
            val expiresAtMillis = System.currentTimeMillis() + 1000L * maxAgeSeconds

            val sections = dto.sections
            val actions = dto.actions

            // Wallet hint from balance/wallet insight section
            val walletSection = sections.firstOrNull {
                // The first section with any of these ids wins, in the order of the server's
                // section list, not the order of this id list.
                it.section_id in listOf("wallet_hint", "wallet_summary", "balance_insight")
            }
            // The safe cast yields null when the summary payload is missing or is not a string.
            val walletHint = walletSection?.payload?.get("summary") as? String

            // Rewards hint from rewards/streak insight section
            val rewardsSection = sections.firstOrNull {
                it.section_id in listOf("rewards_hint", "rewards_summary", "streak_insight")
            }
            val rewardsHint = rewardsSection?.payload?.get("summary") as? String

            // Attention items from alert sections and high-priority actions
            val alertSections = sections.filter { it.section_id.contains("attention") || it.section_id.contains("alert") }
            val attentionFromSections = alertSections.mapNotNull { section ->
                section.payload?.get("message") as? String
            }
            // Priority is compared case-insensitively, so "high" and "High" also count. Blank
            // labels are dropped.
            val attentionFromActions = actions
                .filter { it.priority.uppercase() == "HIGH" }
                .mapNotNull { it.label.takeIf { label -> label.isNotBlank() } }
            // Section messages come first and the list is cut to 3. For example, two section
            // messages and two HIGH actions keep both messages and only the first action.
            val attentionItems = (attentionFromSections + attentionFromActions).take(3)

            // Next action from the highest-ranked action
            val primaryAction = actions.sortedByDescending { it.priority.uppercase() == "HIGH" }.firstOrNull()
            // Prefers a deeplink target and falls back to a screen name. A non-string value for
            // either key gives null.
            val nextActionDescriptorKey = primaryAction?.target?.let { target ->
                target["deeplink"] as? String ?: target["screen"] as? String
            }
            val nextActionLabel = primaryAction?.label?.takeIf { it.isNotBlank() }

            HomeContextExtrasState(
                isStale = isStale,
                isOffline = false,
                freshUntilMs = expiresAtMillis,
                walletHint = walletHint,
                rewardsHint = rewardsHint,
                attentionItems = attentionItems,
                suggestedActionLabel = nextActionLabel,
                suggestedActionTarget = nextActionDescriptorKey,
                warningCode = dto.warnings.firstOrNull()?.code?.takeIf { it.isNotBlank() }
            )
        } catch (e: UnknownHostException) {
            // These network catches must stay above the generic Exception catch. Otherwise
            // unreachable-host and refused-connection errors would be reported with isOffline
            // false.
            Logger.e("Home context: no network", e, "DashboardRepository")
            HomeContextExtrasState(isOffline = true)
        } catch (e: ConnectException) {
            Logger.e("Home context: connection refused", e, "DashboardRepository")
            HomeContextExtrasState(isOffline = true)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other error, parsing included, is logged and shown as an online state with no
            // extras.
            Logger.e("Failed to load home context extras", e, "DashboardRepository")
            HomeContextExtrasState(isOffline = false)
        }
    }

    /**
     * Sends fixed values of 100 percent battery, charging and wifi with the hardware figures,
     * rather than reading them from the device. Succeeds with the server-assigned node id.
     */
    override suspend fun registerNode(
        deviceId: String,
        name: String,
        cpuCores: Int,
        ramMb: Int,
        storageGb: Int
    ): Result<String> {
        return try {
            val response = nodeApi.registerNode(
                NodeRegisterRequest(
                    device_id = deviceId,
                    name = name,
                    cpu_cores = cpuCores,
                    ram_mb = ramMb,
                    storage_gb = storageGb,
                    battery_percent = 100,
                    is_charging = true,
                    network_type = "wifi"
                )
            )
            if (response.isSuccessful) {
                // A successful HTTP status without a node id still counts as a failure.
                val nodeId = response.body()?.node?.id
                    ?: throw Exception("Empty node ID in register response")
                Logger.i("Node registered with backend: $nodeId", "DashboardRepository")
                Result.success(nodeId)
            } else {
                // An absent error body becomes an empty string, so the message then ends after the
                // status code.
                val errorBody = response.errorBody()?.string() ?: ""
                throw Exception("Failed to register node: ${response.code()} $errorBody")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ── Workload Distribution ──────────────────────────────

    override suspend fun getWorkloadData(nodeId: String): Result<WorkloadData> {
        // A successful response updates cachedEarnings before the items are mapped, so the cached
        // rate changes even if the mapping later throws.
        return try {
            val response = nodeApi.getNodeWorkload(nodeId)
            if (response.isSuccessful) {
                val body = response.body() ?: throw Exception("Empty workload response")
                cachedEarnings = body.totalEarningsPerHour
                Result.success(
                    WorkloadData(
                        totalEarningsPerHour = body.totalEarningsPerHour,
                        workloads = body.workloads.map { dto ->
                            WorkloadItem(
                                category = WorkloadCategory.fromString(dto.category),
                                providerName = dto.providerName,
                                providerLogo = dto.providerLogo,
                                colorKey = dto.colorKey,
                                percentage = dto.percentage,
                                earningsPerHour = dto.earningsPerHour,
                                cpuUsage = dto.cpuUsage,
                                ramUsage = dto.ramUsage,
                                networkUsage = dto.networkUsage,
                                taskType = dto.taskType
                            )
                        }
                    )
                )
            } else {
                throw Exception("Failed to get workload data: ${response.code()}")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns an empty list both for HTTP errors and for exceptions, but only exceptions are
     * logged. Cancellation is rethrown rather than swallowed.
     */
    override suspend fun getProviderAds(): List<ProviderAdResponse> {
        return try {
            val response = providerApi.getProviderAds()
            if (response.isSuccessful) response.body()?.ads ?: emptyList()
            else emptyList()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e("Failed to load provider ads", e, TAG)
            emptyList()
        }
    }

    /**
     * Reports the number of entries in the active auctions list. Every failure gives 0, so 0 does
     * not prove there are no auctions.
     */
    override suspend fun getActiveAuctionCount(): Int {
        return try {
            val response = referralApi.getActiveAuctions()
            if (response.isSuccessful) response.body()?.size ?: 0
            else 0
        } catch (_: Exception) { 0 }
    }

    /**
     * Sends a single impression and zero clicks for one assignment on one node. Nothing is
     * returned and the HTTP status is not checked.
     */
    override suspend fun reportAdImpression(assignmentId: String, nodeId: String) {
        try {
            providerApi.reportAdImpressions(
                assignmentId,
                nodeId,
                ReportImpressionsRequest(
                    impressions = 1,
                    clicks = 0
                )
            )
        } catch (_: Exception) {
            // Fire-and-forget: failures are ignored
        }
    }

    /**
     * Uses the same reporting endpoint as impressions, with the counts swapped to zero impressions
     * and one click.
     */
    override suspend fun reportAdClick(assignmentId: String, nodeId: String) {
        try {
            providerApi.reportAdImpressions(
                assignmentId,
                nodeId,
                ReportImpressionsRequest(
                    impressions = 0,
                    clicks = 1
                )
            )
        } catch (_: Exception) {
            // Fire-and-forget
        }
    }

    // ── Offline-first ──────────────────────────────────────

    override fun observeCachedBalance(): Flow<BalanceData?> =
        ObserveCachedBalanceMapFlow(cachedBalanceDao.observe())

    /**
     * Pairs with getGamificationData, which writes the row this flow observes.
     */
    override fun observeCachedGamification(): Flow<GamificationData?> =
        ObserveCachedGamificationMapFlow(cachedGamificationDao.observe())

    /**
     * TAG has the same text as the literal tag used in this class's other log calls.
     */
    companion object {
        private const val TAG = "DashboardRepository"
    }
}
