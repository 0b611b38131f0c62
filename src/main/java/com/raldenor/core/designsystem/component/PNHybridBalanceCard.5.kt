package com.raldenor.core.designsystem.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.haptic.hapticClickable
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.XPGold
import java.math.BigDecimal
import java.util.Locale

// ============================================================
// MAIN HYBRID BALANCE CARD
// ============================================================

@Composable
fun PNEtalonBalanceCard(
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
    palette: BalanceCardPalette,
    modifier: Modifier = Modifier,
    onStreakClick: () -> Unit = {},
    onRankClick: () -> Unit = {},
    onNetworkActivityClick: () -> Unit = {},
    onBonusProgressClick: () -> Unit = {},
    onVsNetworkClick: () -> Unit = {},
    onMultipliersClick: () -> Unit = {}
) {
    // --- Determine theme ---
    val isDarkTheme = palette.surfaceColor.luminance() < 0.5f
    val surfaceColor = palette.surfaceColor
    val surfaceColor2 = palette.surfaceColor2
    val textPrimary = palette.textPrimary
    val textSecondary = palette.textSecondary
    val primaryColor = palette.primaryColor
    val secondaryColor = palette.secondaryColor
    val successColor = palette.successColor
    // Serves as the dark-theme gradient for the network and comparison sections and as the CTA
    // background in both themes. In light theme those two sections swap the first stop for a fixed
    // colour.
    val ctaGradient = listOf(palette.primaryColor, palette.secondaryColor)
    // The glow uses 35% alpha and is shared by the mining badge and the comparison section.
    val successGlow = palette.successColor.copy(alpha = 0.35f)
    // Grows to 1.02 while isPulsing is true and eases back to 1 when it clears, over 300 ms each
    // way. Only the pNode counter uses it.
    val pulseScale by animateFloatAsState(
        targetValue = if (isPulsing) 1.02f else 1f,
        animationSpec = tween(300),
        label = "pulse"
    )

    // The shadow is set before the clip so it draws outside the rounded corners. In dark theme the
    // elevation is 0, so no shadow shows there. The clip also bounds the gradient and the click
    // ripple.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = if (isDarkTheme) 0.dp else 8.dp,
                shape = RoundedCornerShape(24.dp),
                ambientColor = Color(0xFF3A2E22).copy(alpha = 0.25f),
                spotColor = Color(0xFF3A2E22).copy(alpha = 0.15f)
            )
            .clip(RoundedCornerShape(24.dp))
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(
                        surfaceColor.copy(alpha = 0.95f),
                        surfaceColor2.copy(alpha = 0.9f)
                    )
                )
            )
            .hapticClickable(onClick = onClick)
    ) {
        // Ambient glow top-left
        Box(
            modifier = Modifier
                .size(160.dp)
                .offset(
                    x = (-40).dp,
                    y = (-60).dp
                )
                .blur(60.dp)
                .background(
                    palette.glowColor.copy(alpha = if (isDarkTheme) 0.15f else 0.08f),
                    CircleShape
                )
        )

        // Ambient glow bottom-right
        Box(
            modifier = Modifier
                .size(160.dp)
                .align(Alignment.BottomEnd)
                .offset(
                    x = 40.dp,
                    y = 60.dp
                )
                .blur(60.dp)
                .background(
                    palette.secondaryColor.copy(alpha = if (isDarkTheme) 0.15f else 0.08f),
                    CircleShape
                )
        )

        // Box stacks its children in order, so this column is drawn over the two glow circles
        // above.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ── Top Row: Mining Status + Streak + Rank ──
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                MiningStatusBadge(
                    isMining = isMining,
                    successColor = successColor,
                    successGlow = successGlow
                )

                // The tap goes to onStreakClick instead of the card's onClick, because the
                // innermost clickable consumes the press. The rank, network, bonus, comparison and
                // multiplier boxes below follow the same pattern.
                Box(modifier = Modifier.hapticClickable(onClick = onStreakClick)) {
                    StreakBadge(currentStreak = currentStreak)
                }

                Box(modifier = Modifier.hapticClickable(onClick = onRankClick)) {
                    RankBadge(topPercent = topPercent)
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // ── Central Balance + Mining Counter ──
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.balance_current),
                    color = textSecondary,
                    style = MaterialTheme.typography.labelMedium
                )

                // The spacer sits inside the condition, so no extra gap is left when mining is
                // off.
                if (isMining) {
                    Spacer(modifier = Modifier.height(2.dp))
                    Text(
                        text = stringResource(R.string.balance_you_earn_now),
                        color = successColor,
                        style = MaterialTheme.typography.labelSmall
                    )
                }

                Spacer(modifier = Modifier.height(12.dp))

                Text(
                    text = stringResource(R.string.balance_in_pnode),
                    color = textSecondary,
                    style = MaterialTheme.typography.labelSmall
                )
                Spacer(modifier = Modifier.height(4.dp))
                // The scale changes only how the counter is drawn, not its measured size, so the
                // 2% pulse doesn't move the labels around it. The "tnum" feature gives every digit
                // the same width, so a ticking value doesn't jitter sideways.
                PNMiningCounter(
                    value = balance,
                    hourlyRate = hourlyRate,
                    isMining = isMining,
                    modifier = Modifier
                        .scale(pulseScale),
                    textStyle = MaterialTheme.typography.headlineSmall.copy(
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = PNFonts.ui,
                        fontFeatureSettings = "tnum, lnum"
                    ),
                    gradientColors = listOf(primaryColor, successColor)
                )

                Spacer(modifier = Modifier.height(10.dp))

                Text(
                    text = stringResource(R.string.balance_in_usdt),
                    color = textSecondary,
                    style = MaterialTheme.typography.labelSmall
                )
                Spacer(modifier = Modifier.height(2.dp))
                // The product is computed in Double rather than BigDecimal. For example, a balance
                // of 150 at priceUsd 0.02 gives 3.0.
                val usdtValue = BigDecimal.valueOf(balance.toDouble() * priceUsd)
                // The hourly rate is converted at the same price, so this counter ticks in USDT
                // per hour. For example, 5 pNode per hour at 0.02 gives 0.1.
                PNMiningCounter(
                    value = usdtValue,
                    hourlyRate = hourlyRate * priceUsd,
                    isMining = isMining,
                    modifier = Modifier,
                    textStyle = MaterialTheme.typography.titleMedium.copy(
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = PNFonts.ui,
                        fontFeatureSettings = "tnum, lnum"
                    ),
                    gradientColors = listOf(
                        primaryColor.copy(alpha = 0.8f),
                        successColor.copy(alpha = 0.7f)
                    )
                )

                Spacer(modifier = Modifier.height(8.dp))

                // Per-hour badge
                if (isMining) {
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Decorative icon. The rate text beside it carries the meaning, so
                        // contentDescription is null.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.TrendingUp,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = successColor
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        // Locale.US keeps the decimal separator a dot whatever the device locale
                        // is. Two decimals are always shown, so a rate of 1.5 renders as "+1.50"
                        // followed by the per-hour string.
                        Text(
                            text = "+${String.format(Locale.US, "%.2f", hourlyRate)}/${stringResource(R.string.balance_per_hour)}",
                            color = successColor,
                            style = MaterialTheme.typography.labelMedium.copy(
                                fontWeight = FontWeight.SemiBold
                            )
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // ── Active Network Activity Section ──
            Box(modifier = Modifier.hapticClickable(onClick = onNetworkActivityClick)) {
                // In light theme the gradient starts from a fixed colour instead of primaryColor.
                // The comparison section uses the same choice.
                NetworkActivitySection(
                    activeMinersCount = activeMinersCount,
                    networkRealtimeEarnings = networkRealtimeEarnings,
                    isPulsing = isPulsing,
                    isDarkTheme = isDarkTheme,
                    textPrimary = textPrimary,
                    textSecondary = textSecondary,
                    successColor = successColor,
                    ctaGradient = if (!isDarkTheme) listOf(Color(0xFF4A5D57), secondaryColor) else ctaGradient
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // ── Bonus Progress Section ──
            Box(modifier = Modifier.hapticClickable(onClick = onBonusProgressClick)) {
                // This section's primaryColor parameter receives secondaryColor. Its gradient
                // always ends in XPGold, and only the first stop depends on the theme.
                BonusProgressSection(
                    bonusProgress = bonusProgress,
                    bonusTarget = bonusTarget,
                    isDarkTheme = isDarkTheme,
                    textPrimary = textPrimary,
                    primaryColor = secondaryColor,
                    ctaGradient = listOf(
                        if (!isDarkTheme) Color(0xFF5E8A6E) else primaryColor,
                        secondaryColor,
                        XPGold
                    )
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // ── Network vs User Comparison ──
            Box(modifier = Modifier.hapticClickable(onClick = onVsNetworkClick)) {
                NetworkComparisonSection(
                    userDailyEarnings = userDailyEarnings,
                    avgDailyEarnings = avgDailyEarnings,
                    vsNetworkPercent = vsNetworkPercent,
                    isDarkTheme = isDarkTheme,
                    textPrimary = textPrimary,
                    textSecondary = textSecondary,
                    successColor = successColor,
                    comparisonGradient = listOf(successColor, primaryColor),
                    ctaGradient = if (!isDarkTheme) listOf(Color(0xFF4A5D57), secondaryColor) else ctaGradient,
                    surfaceColor2 = surfaceColor2,
                    successGlow = successGlow
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // ── Active Multipliers Row ──
            Box(modifier = Modifier.hapticClickable(onClick = onMultipliersClick)) {
                // topPercent is passed again here, in addition to the rank badge, for the top-rank
                // multiplier.
                ActiveMultipliersRow(
                    hasStreakBonus = hasStreakBonus,
                    streakMultiplier = streakMultiplier,
                    hasMobileBonus = hasMobileBonus,
                    hasTopRankBonus = hasTopRankBonus,
                    topPercent = topPercent,
                    isDarkTheme = isDarkTheme,
                    secondaryColor = secondaryColor,
                    primaryColor = primaryColor
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // ── CTA Button ──
            val ctaLabel = stringResource(R.string.balance_details)
            // clearAndSetSemantics replaces the semantics of the text and icon inside with one
            // label, so screen readers announce the button once. The button invokes the same
            // onClick as the whole card.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Brush.horizontalGradient(colors = ctaGradient))
                    .clearAndSetSemantics { contentDescription = ctaLabel }
                    .hapticClickable(onClick = onClick),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    modifier = Modifier,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Same string as ctaLabel. Accessibility services don't read this text,
                    // because the parent's semantics were cleared.
                    Text(
                        text = stringResource(R.string.balance_details),
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // Decorative arrow, left out of accessibility just like the text next to it.
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = Color.White
                    )
                }
            }
        }
    }
}
