package com.raldenor.core.designsystem.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import java.math.BigDecimal

// ─── PNHybridBalanceCard ────────────────────────────────────────────────────

// Shows the etalon balance card, styled with the provider's balance card palette.
@Composable
fun PNHybridBalanceCard(
    balance: BigDecimal,
    hourlyRate: Double,
    isMining: Boolean,
    currentStreak: Int,
    streakMultiplier: Float,
    topPercent: Int,
    bonusProgress: Int,
    bonusTarget: Int,
    activeMinersCount: Int,
    networkRealtimeEarnings: Double,
    userDailyEarnings: Double,
    avgDailyEarnings: Double,
    vsNetworkPercent: Int,
    hasStreakBonus: Boolean,
    hasMobileBonus: Boolean,
    hasTopRankBonus: Boolean,
    priceUsd: Double,
    isPulsing: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onStreakClick: () -> Unit = {},
    onRankClick: () -> Unit = {},
    onNetworkActivityClick: () -> Unit = {},
    onBonusProgressClick: () -> Unit = {},
    onVsNetworkClick: () -> Unit = {},
    onMultipliersClick: () -> Unit = {},
) {
    // Every argument is forwarded unchanged except palette, which always comes from
    // rememberProviderBalanceCardPalette(), so callers of this wrapper cannot pass their own
    // palette. A new parameter on PNEtalonBalanceCard must be added here too to be reachable. The
    // six secondary click handlers default to empty lambdas, so those areas do nothing on tap
    // unless a handler is supplied.
    PNEtalonBalanceCard(
        balance = balance,
        hourlyRate = hourlyRate,
        isMining = isMining,
        currentStreak = currentStreak,
        streakMultiplier = streakMultiplier,
        topPercent = topPercent,
        bonusProgress = bonusProgress,
        bonusTarget = bonusTarget,
        activeMinersCount = activeMinersCount,
        networkRealtimeEarnings = networkRealtimeEarnings,
        userDailyEarnings = userDailyEarnings,
        avgDailyEarnings = avgDailyEarnings,
        vsNetworkPercent = vsNetworkPercent,
        hasStreakBonus = hasStreakBonus,
        hasMobileBonus = hasMobileBonus,
        hasTopRankBonus = hasTopRankBonus,
        priceUsd = priceUsd,
        isPulsing = isPulsing,
        onClick = onClick,
        palette = rememberProviderBalanceCardPalette(),
        modifier = modifier,
        onStreakClick = onStreakClick,
        onRankClick = onRankClick,
        onNetworkActivityClick = onNetworkActivityClick,
        onBonusProgressClick = onBonusProgressClick,
        onVsNetworkClick = onVsNetworkClick,
        onMultipliersClick = onMultipliersClick,
    )
}
