/*
 * Declares dashboard data access as suspend calls, most wrapped in Result. Cached values are
 * exposed through flows and one synchronous getter.
 */
package com.raldenor.feature.dashboard.data

import com.raldenor.core.network.model.campaign.ProviderAdResponse

import java.math.BigDecimal

import kotlinx.coroutines.flow.Flow

interface DashboardRepository {
    /**
     * This call is nullable rather than wrapped in Result, so callers must handle null directly.
     */
    suspend fun getWalletAddress(): String?
    suspend fun getProviderAvailableBalance(): Result<BigDecimal>
    suspend fun getBalanceData(): Result<BalanceData>
    suspend fun getEarningsData(): Result<EarningsData>
    suspend fun getTokenPrice(): Result<Double>
    /**
     * Unlike the other fetches, this one needs a node id, so workload data is per node.
     */
    suspend fun getWorkloadData(nodeId: String): Result<WorkloadData>
    suspend fun getNetworkStats(): Result<NetworkStatsData>
    /**
     * On success this yields a String. CPU is given in cores, RAM in megabytes and storage in
     * gigabytes.
     */
    suspend fun registerNode(
        deviceId: String,
        name: String,
        cpuCores: Int,
        ramMb: Int,
        storageGb: Int,
    ): Result<String>
    /**
     * This call and the three below return plain values instead of Result, so how failures are
     * handled is up to the implementation.
     */
    suspend fun getActiveAuctionCount(): Int
    suspend fun getProviderAds(): List<ProviderAdResponse>
    suspend fun reportAdClick(assignmentId: String, nodeId: String)
    suspend fun reportAdImpression(assignmentId: String, nodeId: String)

    /** Emits the cached balance. */
    fun observeCachedBalance(): Flow<BalanceData?>

    /** Emits the cached gamification data. */
    fun observeCachedGamification(): Flow<GamificationData?>

    /** Current cached earnings/hour rate. */
    fun getCachedEarningsPerHour(): Double

    /** Gamification data (streak, reputation). */
    suspend fun getGamificationData(): Result<GamificationData>

    /** Leaderboard position. */
    suspend fun getLeaderboardPosition(): Result<LeaderboardData>

    /** Decision summary for the home screen. */
    suspend fun getHomeDecisionSummary(): Result<DecisionSummaryData?>

    /** Extra context for the home screen. */
    suspend fun getHomeContextExtras(): HomeContextExtrasState
}
