package com.raldenor.core.designsystem.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.haptic.hapticClickable
import com.raldenor.core.designsystem.theme.XPGold

/**
 * A stateless card: every value and tap handler comes from the caller. Each section sits in its
 * own clickable Box, so a tap on one section fires only that section's callback.
 */
@Composable
fun PNProviderInsightsCard(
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
    onStreakClick: () -> Unit,
    onRankClick: () -> Unit,
    onNetworkActivityClick: () -> Unit,
    onBonusProgressClick: () -> Unit,
    onVsNetworkClick: () -> Unit,
    onMultipliersClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = rememberProviderBalanceCardPalette()
    // Dark or light styling follows the palette's surface luminance rather than the system
    // setting, so a forced palette stays consistent. For example, a surface of luminance 0.2
    // counts as dark, and one of 0.8 counts as light.
    val isDarkTheme = colors.surfaceColor.luminance() < 0.5f

    val textPrimary = colors.textPrimary
    val textSecondary = colors.textSecondary
    val successColor = colors.successColor
    val primaryGradient = listOf(colors.primaryColor, colors.secondaryColor)
    // The same 35% alpha glow is shared by the status badge and the comparison section so the two
    // match.
    val successGlow = colors.successColor.copy(alpha = 0.35f)

    // The caller's modifier applies only to the outer block; the inner layouts start from a fresh
    // Modifier.
    PNRedesignBlock(modifier = modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // ========= Header: Mining Status + Streak + Rank =========
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The mining badge and the Network Activity section both call
                // onNetworkActivityClick, so either tap leads to the same place.
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier.hapticClickable { onNetworkActivityClick() }
                ) {
                    MiningStatusBadge(
                        isMining = isMining,
                        successColor = successColor,
                        successGlow = successGlow
                    )
                }
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier.hapticClickable { onStreakClick() }
                ) {
                    StreakBadge(streak = currentStreak)
                }
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier.hapticClickable { onRankClick() }
                ) {
                    // topPercent feeds both this badge and the top-rank multiplier below.
                    RankBadge(rank = topPercent)
                }
            }

            // ========= Network Activity =========
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier.hapticClickable { onNetworkActivityClick() }
            ) {
                // In light theme a fixed colour takes the place of primaryColor at the start of
                // the gradient. The comparison section's secondary gradient uses the same pair, so
                // change both together.
                NetworkActivitySection(
                    activeMinersCount = activeMinersCount,
                    networkRealtimeEarnings = networkRealtimeEarnings,
                    isMining = isMining,
                    isDarkTheme = isDarkTheme,
                    textPrimary = textPrimary,
                    textSecondary = textSecondary,
                    successColor = successColor,
                    gradient = if (isDarkTheme) primaryGradient else listOf(Color(0xFF4A5D57), colors.secondaryColor)
                )
            }

            // ========= Bonus Progress =========
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier.hapticClickable { onBonusProgressClick() }
            ) {
                // Progress and target are passed as raw counts, not as a ratio. The gradient
                // always ends in XPGold, whatever the theme.
                BonusProgressSection(
                    bonusProgress = bonusProgress,
                    bonusTarget = bonusTarget,
                    isDarkTheme = isDarkTheme,
                    textPrimary = textPrimary,
                    secondaryColor = colors.secondaryColor,
                    gradient = listOf(
                        if (isDarkTheme) colors.primaryColor else Color(0xFF5E8A6E),
                        colors.secondaryColor,
                        XPGold
                    )
                )
            }

            // ========= Network Comparison =========
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier.hapticClickable { onVsNetworkClick() }
            ) {
                // The primary gradient here runs from the success colour to the primary colour,
                // not the shared primaryGradient.
                NetworkComparisonSection(
                    userDailyEarnings = userDailyEarnings,
                    avgDailyEarnings = avgDailyEarnings,
                    vsNetworkPercent = vsNetworkPercent,
                    isDarkTheme = isDarkTheme,
                    textPrimary = textPrimary,
                    textSecondary = textSecondary,
                    successColor = successColor,
                    primaryGradient = listOf(successColor, colors.primaryColor),
                    secondaryGradient = if (isDarkTheme) primaryGradient else listOf(Color(0xFF4A5D57), colors.secondaryColor),
                    surfaceColor2 = colors.surfaceColor2,
                    successGlow = successGlow
                )
            }

            // ========= Active Multipliers =========
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier.hapticClickable { onMultipliersClick() }
            ) {
                ActiveMultipliersRow(
                    hasStreakBonus = hasStreakBonus,
                    streakMultiplier = streakMultiplier,
                    hasMobileBonus = hasMobileBonus,
                    hasTopRankBonus = hasTopRankBonus,
                    topPercent = topPercent,
                    isDarkTheme = isDarkTheme,
                    secondaryColor = colors.secondaryColor,
                    primaryColor = colors.primaryColor
                )
            }
        }
    }
}
