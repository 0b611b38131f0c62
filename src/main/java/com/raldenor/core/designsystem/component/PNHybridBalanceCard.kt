package com.raldenor.core.designsystem.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import java.math.BigDecimal
import java.util.Locale

/**
 * Converting to Double is for display only. Digits beyond Double precision are rounded, so this
 * value must not feed back into balance arithmetic.
 */
fun providerSettledDisplayValue(availableBalance: BigDecimal): Double =
    availableBalance.toDouble()

@Composable
fun PNProviderStartHeroCard(
    balance: BigDecimal,
    hourlyRate: Double,
    priceUsd: Double,
    isRunning: Boolean,
    isTransitioning: Boolean,
    onStartClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val p = rememberProviderBalanceCardPalette()
    val haptic = LocalHapticFeedback.current
    val earnedDisplay = providerSettledDisplayValue(balance)
    // Dark mode is inferred from the palette's surface colour rather than the system setting. A
    // surface with luminance under 0.5 counts as dark, which lowers the tint alpha of the earnings
    // panel below.
    val isDarkMode = p.surfaceColor.luminance() < 0.5f
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Press-down shrinks the start button to 94% over 120 ms. This replaces the ripple, which is
    // disabled with indication = null.
    val pressScale by animateFloatAsState(
        targetValue = if (isPressed) 0.94f else 1f,
        animationSpec = tween(durationMillis = 120),
        label = "providerStartScale"
    )
    // Both pulse animations share this transition with the same 1100 ms linear Restart spec, so
    // the ring grows and fades in lockstep. At 550 ms the scale is 1.1 and the alpha is 0.225. The
    // transition keeps running while idle; it is only drawn when isRunning is true.
    val infinite = rememberInfiniteTransition(label = "providerStartPulse")
    val runningPulse by infinite.animateFloat(
        initialValue = 1f,
        targetValue = 1.2f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1100, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "providerStartPulseScale"
    )
    val runningPulseAlpha by infinite.animateFloat(
        initialValue = 0.45f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1100, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "providerStartPulseAlpha"
    )

    // Keyed on isPressed, so the light tick fires on press-down, not on release. The click then
    // adds a LongPress haptic on release. No tick fires while a transition is in progress.
    LaunchedEffect(isPressed, isTransitioning) {
        if (isPressed && !isTransitioning) {
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
    }

    PNRedesignBlock(
        modifier = modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = stringResource(id = R.string.balance_node_earned_withdrawable),
                color = p.textSecondary,
                style = MaterialTheme.typography.labelMedium
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                ProviderDashboardMetricCard(
                    label = stringResource(id = R.string.balance_in_pnode),
                    value = earnedDisplay,
                    decimals = 7,
                    accent = p.primaryColor,
                    modifier = Modifier.weight(1f)
                )
                // USD is the same balance times the unit price. For example, 12.5 × 0.04 gives
                // 0.50, shown with 2 decimals.
                ProviderDashboardMetricCard(
                    label = stringResource(id = R.string.balance_in_usdt),
                    value = earnedDisplay * priceUsd,
                    decimals = 2,
                    accent = p.successColor,
                    modifier = Modifier.weight(1f)
                )
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(
                        color = p.surfaceColor2.copy(alpha = if (isDarkMode) 0.32f else 0.52f)
                    )
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(
                    text = stringResource(id = R.string.balance_you_earn_now),
                    color = if (isRunning) p.successColor else p.textSecondary,
                    style = MaterialTheme.typography.labelMedium
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    if (isRunning) {
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(p.successColor)
                        )
                    }
                    // Locale.US keeps the decimal separator a dot on every device. The "+" is
                    // shown even when the balance is zero. For example, 0.1234567 renders as
                    // "+0.123457 PNODE", which is one decimal fewer than the metric card above.
                    Text(
                        text = "+${String.format(Locale.US, "%.6f", earnedDisplay)} PNODE",
                        color = if (earnedDisplay > 0.0) p.successColor else p.textPrimary,
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                    )
                }
                // The USD estimate is shown only for a positive balance.
                if (earnedDisplay > 0.0) {
                    val earnedUsdText = earnedDisplay * priceUsd
                    // Values at or below 0.000001 skip the adaptive formatter and show a fixed "≈
                    // $0.00". For example, 0.00001 PNODE at 0.05 gives 0.0000005, which falls to
                    // "≈ $0.00".
                    val estimatedUsd = if (earnedUsdText > 0.000001) {
                        "≈ ${formatDashboardUsdAdaptive(earnedUsdText)}"
                    } else {
                        "≈ $0.00"
                    }
                    Text(
                        text = estimatedUsd,
                        color = p.textSecondary,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }

            Box(contentAlignment = Alignment.Center) {
                if (isRunning) {
                    // This ring is declared before the button, so it draws behind it. It starts at
                    // 126 dp and, scaled to 1.2, reaches about 151 dp, which stays outside the 112
                    // dp button.
                    Box(
                        modifier = Modifier
                            .size(126.dp)
                            .scale(runningPulse)
                            .clip(CircleShape)
                            .border(2.dp, p.successColor.copy(alpha = runningPulseAlpha), CircleShape)
                    )
                }
                Box(
                    modifier = Modifier
                        .size(112.dp)
                        .scale(pressScale)
                        .clip(CircleShape)
                        .background(
                            brush = Brush.radialGradient(
                                colors = if (isRunning) {
                                    listOf(
                                        p.successColor.copy(alpha = 0.28f),
                                        p.primaryColor.copy(alpha = 0.18f),
                                        Color.Transparent
                                    )
                                } else {
                                    listOf(
                                        p.primaryColor.copy(alpha = 0.22f),
                                        p.secondaryColor.copy(alpha = 0.20f),
                                        Color.Transparent
                                    )
                                }
                            )
                        )
                        .border(
                            width = 2.5.dp,
                            brush = Brush.linearGradient(
                                colors = if (isRunning) {
                                    listOf(p.successColor, p.primaryColor)
                                } else {
                                    listOf(p.primaryColor, p.secondaryColor)
                                }
                            ),
                            shape = CircleShape
                        )
                        .then(
                            if (!isTransitioning) {
                                Modifier.clickable(
                                    interactionSource = interactionSource,
                                    indication = null
                                ) {
                                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                    onStartClick()
                                }
                            } else {
                                Modifier
                            }
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The spinner replaces the label during a transition, so the button shows
                    // neither a running nor a start state while that state is changing.
                    if (isTransitioning) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(30.dp),
                            color = p.primaryColor,
                            strokeWidth = 2.5.dp
                        )
                    } else {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(6.dp)
                        ) {
                            Text(
                                text = if (isRunning) {
                                    stringResource(id = R.string.provider_hero_running)
                                } else {
                                    stringResource(id = R.string.provider_hero_start)
                                },
                                color = if (isRunning) p.successColor else p.primaryColor,
                                style = MaterialTheme.typography.titleLarge.copy(
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}
