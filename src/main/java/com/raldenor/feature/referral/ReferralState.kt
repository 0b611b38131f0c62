/*
 * Holds the whole Referral screen state as one immutable data class, so each change is a new copy
 * built with `copy`. Defaults describe a first render: the overall and per-section loading flags
 * start true, lists start empty, and nullable data starts null until it arrives. Withdrawal
 * loading instead starts false, and `hasLoadedWithdrawals` tells a not-yet-fetched list apart from
 * an empty one. The getters at the end derive values from `stats`, `activePromo` and `challenges`
 * on every read, so they always match the current copy and never need updating by hand.
 */
package com.raldenor.feature.referral

import com.raldenor.domain.referral.model.LeaderboardEntry
import com.raldenor.domain.referral.model.RecentReferralData
import com.raldenor.domain.referral.model.ReferralCode
import com.raldenor.domain.referral.model.ReferralEarning
import com.raldenor.domain.referral.model.ReferralRank
import com.raldenor.domain.referral.model.ReferralStats
import com.raldenor.domain.referral.model.ReferralWithdrawal
import java.math.BigDecimal

// =====================
// State
// =====================

/**
 * UI State for the Referral screen.
 */
data class ReferralState(
    // Loading
    val isLoading: Boolean = true,

    // Core Data
    val code: ReferralCode? = null,
    val stats: ReferralStats? = null,
    val recentEarnings: List<ReferralEarning> = emptyList(),
    val recentReferrals: List<RecentReferralData> = emptyList(),
    val leaderboard: List<LeaderboardEntry> = emptyList(),
    val dashboardLeaderboard: List<LeaderboardEntry> = emptyList(),
    val userLeaderboardPosition: Int? = null,
    val userLeaderboardEntry: LeaderboardEntry? = null,
    val ranks: List<ReferralRank> = emptyList(),

    // Withdrawals
    val withdrawals: List<ReferralWithdrawal> = emptyList(),
    val isWithdrawalsLoading: Boolean = false,
    val hasLoadedWithdrawals: Boolean = false,
    val withdrawalsError: Boolean = false,

    // Withdrawal Dialog State
    val showWithdrawDialog: Boolean = false,
    val withdrawAmount: String = "",
    val withdrawWallet: String = "",
    val withdrawInProgress: Boolean = false,
    val withdrawIdempotencyKey: String = "",

    // Error State
    val error: ReferralError? = null,

    // UI Feedback
    val showCopiedToast: Boolean = false,

    // Tab Navigation
    val selectedTab: ReferralTab = ReferralTab.DASHBOARD,

    // Gamification
    val gamificationProfile: ReferralGamificationProfile? = null,
    val challenges: List<UserChallengeProgress> = emptyList(),
    val showBadgeUnlockDialog: Boolean = false,
    val unlockedBadge: ReferralBadge? = null,
    val showConfetti: Boolean = false,

    // Level system
    val levelStats: List<LevelStat> = emptyList(),
    val isLevelStatsExpanded: Boolean = false,

    // Promo codes
    val activePromo: ActivePromo? = null,

    // Section-level loading states
    val isHeroLoading: Boolean = true,
    val isCodeLoading: Boolean = true,
    val isRankLoading: Boolean = true,
    val isStatsLoading: Boolean = true,
    val isActivityLoading: Boolean = true,
    val isLeaderboardLoading: Boolean = true,
    val isChallengesLoading: Boolean = true,
    val isGamificationLoading: Boolean = true,

    // Onboarding
    val showOnboardingDialog: Boolean = false,

    // Pull-to-refresh
    val isRefreshing: Boolean = false,

    // Paginated recent earnings (offset-based)
    val earningsTotal: Int = 0,
    val earningsOffset: Int = 0,
    val hasMoreEarnings: Boolean = false,
    val isLoadingMoreEarnings: Boolean = false,

    // Teams
    val teams: List<ReferralTeam> = emptyList(),
    val isTeamsLoading: Boolean = true,
    val teamsError: String? = null,
    val createTeamDialogOpen: Boolean = false,
) {
    // Convenience accessors for quick access in UI
    // Withdrawal requires at least 5.0 in pending earnings
    val canWithdraw: Boolean get() = (stats?.pendingEarnings ?: BigDecimal.ZERO) >= BigDecimal.valueOf(5.0)
    // Uses the same pending-earnings source as `canWithdraw`, falling back to zero when `stats` is
    // null. So a balance of 4.99 is shown as available while `canWithdraw` stays false. The `>=`
    // check uses `compareTo`, which ignores scale, so 5.00 passes just as 5.0 does.
    val availableToWithdraw: BigDecimal get() = stats?.pendingEarnings ?: BigDecimal.ZERO
    // Reports 0f until `stats` has loaded, so a progress bar starts empty rather than needing a
    // null check.
    val currentRankProgress: Float get() = stats?.rankProgress ?: 0f
    // Checks only that a promo object is present and does not look at any of its fields.
    val hasActivePromo: Boolean get() = activePromo != null

    // Gamification convenience
    val unclaimedChallengesCount: Int get() = challenges.count { it.isCompleted && !it.isClaimed }
    // Counts challenges that are not yet completed. With the count above, a completed and claimed
    // challenge falls in neither group: for one incomplete, one completed-unclaimed and one
    // completed-claimed challenge, both counts are 1.
    val activeChallengesCount: Int get() = challenges.count { !it.isCompleted }
}
