/*
 * Holds one immutable snapshot of everything the dashboard screen shows: node and server status,
 * device load, tasks, balances, peer and network connectivity, offline sync, workloads, mining
 * streaks, rank, bonuses, earnings, inbox counts, ads, auctions, wallet and role. Every property
 * has a default, so `DashboardState()` is a usable starting value with `isLoading` true and most
 * counts, balances and earnings at zero. Because it is a data class, a change is made by building
 * a new instance with `copy`, and equality compares every constructor property. The one computed
 * value, `avatarInitial`, is derived from `displayName` on each read.
 */
package com.raldenor.feature.dashboard

import com.raldenor.core.common.model.MyServerState
import com.raldenor.core.common.model.NodeStatus
import com.raldenor.core.connectivity.model.NetworkConnectionType
import com.raldenor.core.connectivity.model.NetworkQuality
import com.raldenor.core.connectivity.model.NetworkState
import com.raldenor.core.network.model.campaign.ProviderAdResponse
import com.raldenor.domain.device.model.DeviceInfo
import com.raldenor.domain.device.model.SystemLoad
import com.raldenor.domain.p2p.model.P2PStatus
import com.raldenor.domain.task.model.Task
import com.raldenor.feature.dashboard.data.DecisionSummaryData
import com.raldenor.feature.dashboard.data.HomeContextExtrasState
import com.raldenor.feature.dashboard.data.WorkloadItem
import com.raldenor.feature.dashboard.wifi.WorkNetworkState
import java.math.BigDecimal

/**
 * Some defaults are not zero: the multipliers start at 1.0, `topPercent` and `bonusTarget` at 100,
 * `priceUsd` at 0.01, and `workNetworkState` at Active. `equals` on the three BigDecimal balances
 * is scale-sensitive, so a balance of 1.0 and one of 1.00 make two otherwise equal states unequal.
 * `avatarInitial` is declared in the body, not the constructor, so it is left out of `copy`,
 * `equals` and `toString`. `Char.uppercase()` returns a String, so "alice" gives "A", "ßen" gives
 * "SS", and "" falls back to "U".
 */
data class DashboardState(
    val nodeStatus: NodeStatus = NodeStatus.IDLE,
    val myServerState: MyServerState = MyServerState(),
    val deviceInfo: DeviceInfo? = null,
    val systemLoad: SystemLoad? = null,
    val activeTask: Task? = null,
    val recentTasks: List<Task> = emptyList(),
    val totalTasksCompleted: Int = 0,
    val earnedCredits: Int = 0,
    val balance: BigDecimal = BigDecimal.ZERO,              // total balance
    val pendingBalance: BigDecimal = BigDecimal.ZERO,       // pending confirmation
    val providerAvailableBalance: BigDecimal = BigDecimal.ZERO,  // provider available
    val isLoading: Boolean = true,
    // P2P network status
    val p2pStatus: P2PStatus = P2PStatus.Disconnected,
    val connectedPeers: Int = 0,
    val signalingConnected: Boolean = false,
    // Network connectivity
    val networkState: NetworkState = NetworkState.Disconnected,
    val networkType: NetworkConnectionType = NetworkConnectionType.UNKNOWN,
    val networkQuality: NetworkQuality = NetworkQuality.UNKNOWN,
    // Offline sync
    val pendingOperationsCount: Int = 0,
    // Workload / Work network monitoring
    val workNetworkState: WorkNetworkState = WorkNetworkState.Active,
    val isSyncing: Boolean = false,
    val syncProgress: Float = 0f,
    val currentWorkloads: List<WorkloadItem> = emptyList(),
    val totalWorkloadEarningsPerHour: Double = 0.0,

    // Home screen dashboard data
    // 挖矿状态
    val isMining: Boolean = false,
    val hourlyEarningRate: Double = 0.0,

    // 连续计数器
    val currentStreak: Int = 0,
    val longestStreak: Int = 0,
    val streakMultiplier: Float = 1.0f,
    val streakProtectedByMaintenance: Boolean = false,

    // Network Rank
    val topPercent: Int = 100, // 前 X%
    val vsNetworkPercent: Int = 0, // 比网络平均高/低 X%

    // Bonus progress
    val bonusProgress: Int = 0,
    val bonusTarget: Int = 100,
    val bonusMultiplier: Float = 1.0f,

    // Network Status
    val activeMinersCount: Int = 0,
    val networkRealtimeEarnings: Double = 0.0, // 全网实时产出

    // Earnings
    val userDailyEarnings: Double = 0.0, // Day收益
    val weekEarned: Double = 0.0,
    val totalEarned: Double = 0.0,
    val avgDailyEarnings: Double = 0.0,

    // Bonus system
    val hasStreakBonus: Boolean = false,
    val hasMobileBonus: Boolean = false,
    val hasTopRankBonus: Boolean = false,

    val priceUsd: Double = 0.01,

    // Inbox & Smart Task
    val unreadInboxCount: Int = 0,
    val notifUnreadCount: Int = 0,

    // Welcome section
    val displayName: String = "",
    val homeDecisionSummary: DecisionSummaryData? = null,

    // Context Extras
    val homeContextExtras: HomeContextExtrasState = HomeContextExtrasState(),

    // Platform Ads (平台投递广告)
    val providerAds: List<ProviderAdResponse> = emptyList(),
    val isAdsLoading: Boolean = false,

    // Auction (竞价挖矿)
    val activeAuctionCount: Int = 0,

    // Wallet
    val walletAddress: String? = null,

    // Role
    val isRoleSelected: Boolean = false
) {
    // First letter of the display name in upper case, "U" when the name is empty
    val avatarInitial: String
        get() = displayName.firstOrNull()?.uppercase() ?: "U"
}
