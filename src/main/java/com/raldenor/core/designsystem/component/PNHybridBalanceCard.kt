/*
 * Compose cards that show a provider's balance and earnings. PNProviderStartHeroCard converts the
 * BigDecimal balance to Double once. It shows that value in PNODE and USD through count-up metric
 * tiles and a formatted earnings row, and places a round start button below whose look follows
 * isRunning and whose click is removed while isTransitioning. PNProviderInsightsCard and
 * PNEtalonBalanceCard lay out the same private sections (network activity, bonus progress, network
 * comparison) plus badge and multiplier composables, with most of them wrapped in a
 * hapticClickable box bound to their own callback. PNHybridBalanceCard only forwards its arguments
 * to PNEtalonBalanceCard together with the provider palette. Colours come from
 * rememberProviderBalanceCardPalette or a passed BalanceCardPalette, and dark theme is inferred
 * from the luminance of the surface colour.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.animation.core.FastOutSlowInEasing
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
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.haptic.hapticClickable
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.XPGold
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Locale

fun providerSettledDisplayValue(availableBalance: BigDecimal): Double =
    availableBalance.toDouble()

/**
 * Hero card for a provider: two metric tiles with the balance in PNODE and USD, an earn-now panel,
 * and a round button that calls onStartClick. isRunning switches the colours, the label and the
 * pulse ring. isTransitioning replaces the label with a spinner and detaches the click handler, so
 * the button cannot be tapped again until the caller clears the flag.
 */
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
    // The palette is read once per composition and shared by every child below; p.surfaceColor
    // also drives the dark-mode test.
    val p = rememberProviderBalanceCardPalette()
    val haptic = LocalHapticFeedback.current
    // Converted once so the tiles, the earnings row and the USD estimate all work from the same
    // Double.
    val earnedDisplay = providerSettledDisplayValue(balance)
    // Dark mode is inferred rather than read from the theme: a surface with relative luminance
    // under 0.5 counts as dark, e.g. 0.2 gives true and 0.8 gives false. Here it only changes the
    // panel alpha below, 0.32 for dark and 0.52 for light.
    val isDarkMode = p.surfaceColor.luminance() < 0.5f
    // One interaction source is shared by the clickable on the button and by
    // collectIsPressedAsState, so the press scale and the press haptic follow the same touch.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Shrinks the button to 94% over 120 ms while a finger is down and returns it to full size
    // over the same 120 ms on release.
    val pressScale by animateFloatAsState(
        targetValue = if (isPressed) 0.94f else 1f,
        animationSpec = tween(durationMillis = 120),
        label = "providerStartScale"
    )
    // The infinite transition runs whenever this card is composed, but its values are only drawn
    // while isRunning is true.
    val infinite = rememberInfiniteTransition(label = "providerStartPulse")
    // Ring scale goes linearly from 1 to 1.2 in 1100 ms, then jumps back to 1 because the repeat
    // mode is Restart, not Reverse.
    val runningPulse by infinite.animateFloat(
        initialValue = 1f,
        targetValue = 1.2f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1100, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "providerStartPulseScale"
    )
    // Uses the same 1100 ms linear Restart spec as runningPulse. The ring therefore fades from
    // 0.45 to fully transparent exactly as it reaches 1.2×, and both values restart together;
    // changing one spec without the other lets the fade and the growth drift apart.
    val runningPulseAlpha by infinite.animateFloat(
        initialValue = 0.45f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1100, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "providerStartPulseAlpha"
    )

    // Keyed on both flags, so it re-runs on every change of the press state. The light
    // TextHandleMove tick fires when a press starts, and the stronger LongPress follows from the
    // click handler on release. It also fires if isTransitioning turns false while the button is
    // still held.
    LaunchedEffect(isPressed, isTransitioning) {
        if (isPressed && !isTransitioning) {
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
    }

    PNRedesignBlock(
        modifier = modifier.fillMaxWidth()
    ) {
        // Everything inside PNRedesignBlock is one centred column with 16 dp between blocks.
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
            // weight(1f) on both tiles splits the row equally after the 12 dp gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The PNODE tile shows seven decimals, e.g. a balance of 12.5 reads "12.5000000".
                ProviderDashboardMetricCard(
                    label = stringResource(id = R.string.balance_in_pnode),
                    value = earnedDisplay,
                    decimals = 7,
                    accent = p.primaryColor,
                    modifier = Modifier.weight(1f)
                )
                // The USD tile multiplies the same Double by priceUsd and shows two decimals, e.g.
                // 12.5 × 0.8 reads "10.00"; with priceUsd at 0 it shows "0.00".
                ProviderDashboardMetricCard(
                    label = stringResource(id = R.string.balance_in_usdt),
                    value = earnedDisplay * priceUsd,
                    decimals = 2,
                    accent = p.successColor,
                    modifier = Modifier.weight(1f)
                )
            }

            // Tinted panel whose surfaceColor2 alpha is 0.32 in dark mode and 0.52 in light, so
            // the tint is weaker on a dark surface.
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
                // The label is success-coloured only while the provider is running.
                Text(
                    text = stringResource(id = R.string.balance_you_earn_now),
                    color = if (isRunning) p.successColor else p.textSecondary,
                    style = MaterialTheme.typography.labelMedium
                )
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // A solid 8 dp dot marks the running state next to the amount; unlike the ring
                    // it has no animation of its own.
                    if (isRunning) {
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(p.successColor)
                        )
                    }
                    // Always starts with a literal '+' and is formatted with Locale.US to six
                    // decimals, e.g. 0.0000123 reads "+0.000012 PNODE". A zero balance shows
                    // "+0.000000 PNODE" in the primary text colour.
                    Text(
                        text = "+${String.format(Locale.US, "%.6f", earnedDisplay)} PNODE",
                        color = if (earnedDisplay > 0.0) p.successColor else p.textPrimary,
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                    )
                }
                // The USD estimate line appears only for a positive balance; for zero it is left
                // out entirely.
                if (earnedDisplay > 0.0) {
                    val earnedUsdText = earnedDisplay * priceUsd
                    // A product of 0.000001 or less, such as any balance with priceUsd of 0, shows
                    // a fixed "≈ $0.00". Larger products go through formatDashboardUsdAdaptive,
                    // e.g. 2.0 × 0.003 = 0.006 reads "≈ $0.0060".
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

            // The pulse ring and the button share this centred Box; the ring is declared first, so
            // it is drawn behind the button.
            Box(contentAlignment = Alignment.Center) {
                // The 126 dp ring is scaled by runningPulse, so it is drawn up to about 151 dp
                // wide. Scale changes only drawing, not the layout size of the Box.
                if (isRunning) {
                    Box(
                        modifier = Modifier
                            .size(126.dp)
                            .scale(runningPulse)
                            .clip(CircleShape)
                            .border(2.dp, p.successColor.copy(alpha = runningPulseAlpha), CircleShape)
                    )
                }
                // The 112 dp button is scaled by pressScale, clipped to a circle, filled with a
                // radial gradient, outlined with a linear gradient and then made clickable when
                // allowed. scale comes before clip, so the clip, fill and border all shrink with
                // the press.
                Box(
                    modifier = Modifier
                        .size(112.dp)
                        .scale(pressScale)
                        .clip(CircleShape)
                        .background(
                            brush = Brush.radialGradient(
                                colors = if (isRunning) {
                                    // Running: a success tint in the centre fading through primary
                                    // to transparent at the rim.
                                    listOf(
                                        p.successColor.copy(alpha = 0.28f),
                                        p.primaryColor.copy(alpha = 0.18f),
                                        Color.Transparent
                                    )
                                } else {
                                    // Idle: a primary tint in the centre fading through secondary
                                    // to transparent.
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
                                    // The border gradient starts with successColor while running
                                    // and with primaryColor when idle.
                                    listOf(p.successColor, p.primaryColor)
                                } else {
                                    listOf(p.primaryColor, p.secondaryColor)
                                }
                            ),
                            shape = CircleShape
                        )
                        .then(
                            if (!isTransitioning) {
                                // indication = null removes the default ripple, so pressScale is
                                // the only visual press feedback. The handler is attached only
                                // while isTransitioning is false.
                                Modifier.clickable(
                                    interactionSource = interactionSource,
                                    indication = null
                                ) {
                                    // Heavier haptic for a completed tap, on top of the press tick
                                    // from the LaunchedEffect above; it fires before onStartClick
                                    // runs.
                                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                    onStartClick()
                                }
                            } else {
                                // While transitioning the chain gets an empty Modifier, so there
                                // are no clicks and the interaction source records no presses,
                                // which keeps pressScale at 1.
                                Modifier
                            }
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // During a transition a 30 dp spinner takes the place of the label.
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
                            // Label text and colour follow isRunning: the running string in
                            // successColor, the start string in primaryColor.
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

/**
 * Insights card: a badge row, then network activity, bonus progress, network comparison and active
 * multipliers, stacked with 16 dp gaps. Every badge and section sits in its own hapticClickable
 * Box bound to one of the six callbacks. onNetworkActivityClick is bound twice, to the mining
 * status badge and to the network activity section. Unlike PNEtalonBalanceCard it has no balance
 * counters, no CTA and no outer click handler.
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
    // Same luminance test as the other cards, with below 0.5 counting as dark. It selects the
    // section tints and the first gradient stops below.
    val isDarkTheme = colors.surfaceColor.luminance() < 0.5f

    val textPrimary = colors.textPrimary
    val textSecondary = colors.textSecondary
    val successColor = colors.successColor
    // Used as the CTA gradient of the activity and comparison sections only in dark theme; light
    // theme swaps its first stop for a fixed colour.
    val primaryGradient = listOf(colors.primaryColor, colors.secondaryColor)
    // successColor at 35% alpha, passed to MiningStatusBadge and NetworkComparisonSection.
    val successGlow = colors.successColor.copy(alpha = 0.35f)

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
                // Tapping the mining status badge calls onNetworkActivityClick, the same callback
                // as the network activity section below.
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
                    RankBadge(topPercent = topPercent)
                }
            }

            // ========= Network Activity =========
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier.hapticClickable { onNetworkActivityClick() }
            ) {
                // Here isPulsing is driven by isMining, so the activity dot is bright whenever
                // mining is on.
                NetworkActivitySection(
                    activeMinersCount = activeMinersCount,
                    networkRealtimeEarnings = networkRealtimeEarnings,
                    isPulsing = isMining,
                    isDarkTheme = isDarkTheme,
                    textPrimary = textPrimary,
                    textSecondary = textSecondary,
                    successColor = successColor,
                    ctaGradient = if (isDarkTheme) primaryGradient else listOf(Color(0xFF4A5D57), colors.secondaryColor)
                )
            }

            // ========= Bonus Progress =========
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier.hapticClickable { onBonusProgressClick() }
            ) {
                // The section's primaryColor slot receives the palette's secondaryColor, so the
                // counter text and the track tint use the secondary colour. The bar fill runs from
                // primary, or a fixed colour in light theme, through secondary to XPGold.
                BonusProgressSection(
                    bonusProgress = bonusProgress,
                    bonusTarget = bonusTarget,
                    isDarkTheme = isDarkTheme,
                    textPrimary = textPrimary,
                    primaryColor = colors.secondaryColor,
                    ctaGradient = listOf(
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
                // The user's amount is painted with a successColor-to-primary gradient; the
                // average uses the theme-dependent CTA gradient.
                NetworkComparisonSection(
                    userDailyEarnings = userDailyEarnings,
                    avgDailyEarnings = avgDailyEarnings,
                    vsNetworkPercent = vsNetworkPercent,
                    isDarkTheme = isDarkTheme,
                    textPrimary = textPrimary,
                    textSecondary = textSecondary,
                    successColor = successColor,
                    comparisonGradient = listOf(successColor, colors.primaryColor),
                    ctaGradient = if (isDarkTheme) primaryGradient else listOf(Color(0xFF4A5D57), colors.secondaryColor),
                    surfaceColor2 = colors.surfaceColor2,
                    successGlow = successGlow
                )
            }

            // ========= Active Multipliers =========
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier.hapticClickable { onMultipliersClick() }
            ) {
                // topPercent is passed both here and to RankBadge, so one value reaches the rank
                // badge and the multipliers row.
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

// One dashboard metric with an animated count-up value.
@Composable
private fun ProviderDashboardMetricCard(
    label: String,
    value: Double,
    decimals: Int,
    accent: Color,
    modifier: Modifier = Modifier,
) {
    val cardPalette = rememberProviderBalanceCardPalette()
    // The animation runs in Float, so while it runs the shown value has Float precision of about
    // 7 significant digits. Once it settles, the exact value is shown.
    val animatedValue by animateFloatAsState(
        targetValue = value.toFloat(),
        animationSpec = tween(durationMillis = 250, easing = FastOutSlowInEasing),
        label = "dashboardMetricCountUp",
    )

    // The tile background is surfaceColor2 at a fixed 0.52 alpha, with no dark-mode variant,
    // unlike the earn-now panel in the hero card.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(cardPalette.surfaceColor2.copy(alpha = 0.52f))
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            text = label,
            color = cardPalette.textSecondary,
            style = MaterialTheme.typography.labelSmall,
        )
        // During the tween the Float is widened to Double and formatted. At rest the Float equals
        // value.toFloat(), and the exact Double is formatted instead. For example, 123456.7891234
        // with 7 decimals has the nearest Float 123456.7890625, so the Float path would read "123
        // 456.7890625" while the exact path reads "123 456.7891234". A new value with the same
        // Float as the old one starts no animation and shows exactly at once.
        Text(
            text = formatDashboardMetricNumber(
                if (animatedValue == value.toFloat()) value else animatedValue.toDouble(),
                decimals
            ),
            color = accent,
            style = MaterialTheme.typography.titleLarge.copy(
                fontWeight = FontWeight.Bold,
                fontFamily = PNFonts.ui,
                fontFeatureSettings = "tnum, lnum",
            ),
            maxLines = 1,
        )
    }
}

// Fixed decimals, space as thousands separator and '.' as decimal separator.
private fun formatDashboardMetricNumber(value: Double, decimals: Int): String {
    // DecimalFormat() starts from the default locale's pattern and symbols; the settings below
    // override fraction digits, grouping and both separators.
    val fmt = DecimalFormat().apply {
        // Equal minimum and maximum fraction digits pin the decimals; with decimals 2, 1234567.891
        // reads "1 234 567.89" and 5 reads "5.00".
        minimumFractionDigits = decimals
        maximumFractionDigits = decimals
        isGroupingUsed = true
        // Set explicitly so groups are always three digits wide, whatever grouping the default
        // locale's pattern carries.
        groupingSize = 3
        // getDecimalFormatSymbols returns a copy, so the edited copy has to be assigned back;
        // editing it without the assignment would leave the formatter's separators unchanged.
        decimalFormatSymbols = decimalFormatSymbols.apply {
            groupingSeparator = ' '
            decimalSeparator = '.'
        }
    }
    // A new formatter is built on every call, which here means each recomposition of the metric
    // tile, including every frame of its count-up.
    return fmt.format(value)
}

// More decimals for tiny amounts, thousands grouping for large ones.
private fun formatDashboardUsdAdaptive(value: Double): String = when {
    // Exactly zero short-circuits to "$0.00" instead of the "$0.0000" the next branch would give.
    value == 0.0 -> "$0.00"
    // Below one cent four decimals are kept, e.g. 0.0042 reads "$0.0042"; negative amounts also
    // land here, though the hero card only passes values above 0.000001.
    value < 0.01 -> String.format(Locale.US, "$%.4f", value)
    // From one cent up to below 1000 the amount gets two decimals without grouping, e.g. 12.3
    // reads "$12.30". From 1000 up it gets comma grouping, e.g. 1234.5 reads "$1,234.50".
    value < 1000.0 -> String.format(Locale.US, "$%.2f", value)
    else -> String.format(Locale.US, "$%,.2f", value)
}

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
    // Forwards every argument unchanged, by name, and only adds the palette from
    // rememberProviderBalanceCardPalette, the same function PNProviderStartHeroCard and
    // PNProviderInsightsCard read their colours from.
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
    // Main balance card: a gradient background with two blurred glows, then a column with the
    // badges, the PNODE and USD counters, the per-hour line, the three sections, the multipliers
    // row and a CTA button. Colours are copied out of the palette into locals once and passed down
    // one by one, since the private sections take plain colours rather than a palette.
    val surfaceColor = palette.surfaceColor
    val surfaceColor2 = palette.surfaceColor2
    val textPrimary = palette.textPrimary
    val textSecondary = palette.textSecondary
    val primaryColor = palette.primaryColor
    val secondaryColor = palette.secondaryColor
    val successColor = palette.successColor
    // A primary-to-secondary gradient, used as the CTA button fill and, in dark theme only, as the
    // gradient of the activity and comparison sections.
    val ctaGradient = listOf(palette.primaryColor, palette.secondaryColor)
    // successColor at 35% alpha, shared by the status badge and the text shadow in the comparison
    // section.
    val successGlow = palette.successColor.copy(alpha = 0.35f)
    // Grows the PNODE counter to 102% over 300 ms while isPulsing is true. It is one transition
    // per change of the flag, not a loop, and the USD counter is never scaled.
    val pulseScale by animateFloatAsState(
        targetValue = if (isPulsing) 1.02f else 1f,
        animationSpec = tween(300),
        label = "pulse"
    )

    // shadow comes before clip, so the 8 dp shadow in light theme is drawn around the rounded
    // shape instead of being cut off; dark theme uses zero elevation. The whole card is clickable
    // with onClick, the same handler as the CTA button at the bottom.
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

        // The 20 dp padding applies only to this content column. The glow boxes are its siblings
        // in the outer Box, and its 24 dp rounded clip cuts them where their offsets push them
        // past the edge.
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
                // Unlike the streak and rank badges, the status badge has no click handler of its
                // own here.
                MiningStatusBadge(
                    isMining = isMining,
                    successColor = successColor,
                    successGlow = successGlow
                )

                Box(modifier = Modifier.hapticClickable(onClick = onStreakClick)) {
                    StreakBadge(streak = currentStreak)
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

                // The earn-now hint is added only while mining, so the block grows by 2 dp plus
                // one line of text during mining.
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
                // pulseScale is applied only to this PNODE counter.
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
                // The USD amount is computed in Double and rewrapped with BigDecimal.valueOf, e.g.
                // a balance of 10 at priceUsd 0.25 gives 2.5. The hourly rate passed to this
                // counter is scaled by the same price, so both the value and the rate are in USD.
                val usdtValue = BigDecimal.valueOf(balance.toDouble() * priceUsd)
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
                    // The per-hour line is shown only while mining.
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.TrendingUp,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = successColor
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        // hourlyRate is formatted with Locale.US to two decimals after a literal
                        // '+', e.g. 1.234 reads "+1.23/" followed by the per-hour string.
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
                // Here isPulsing, not isMining, drives the activity dot, unlike in
                // PNProviderInsightsCard; light theme swaps the first gradient stop for a fixed
                // colour.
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
                // Same colour mapping as in PNProviderInsightsCard: the section's primaryColor
                // slot receives secondaryColor.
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
                // Colours are chosen the same way as in PNProviderInsightsCard, so both cards
                // render this section alike.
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
            // clearAndSetSemantics replaces the semantics of the label and the icon with the
            // single ctaLabel, so accessibility services announce the button once. It calls the
            // same onClick as the card itself.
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
                    // White text and icon on the gradient in both themes; the label comes from the
                    // same string resource as ctaLabel.
                    Text(
                        text = stringResource(R.string.balance_details),
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall
                    )
                    Spacer(modifier = Modifier.width(8.dp))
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

// Reads the current value of the pulse-scale animation state of the Etalon balance card.
private fun pulseScaleValue(pulseScale: State<Float>): Float = pulseScale.value

// ─── Card sections ──────────────────────────────────────────────────────────

// Live network activity: miners online and what the whole network earns right now. The dot
// pulses while isPulsing is true.
@Composable
private fun NetworkActivitySection(
    activeMinersCount: Int,
    networkRealtimeEarnings: Double,
    isPulsing: Boolean,
    isDarkTheme: Boolean,
    textPrimary: Color,
    textSecondary: Color,
    successColor: Color,
    ctaGradient: List<Color>,
) {
    // Fades the dot between full and 40% opacity over 300 ms whenever isPulsing changes. There is
    // no repeating animation, so the dot simply stays bright while isPulsing is true.
    val dotAlpha by animateFloatAsState(
        targetValue = if (isPulsing) 1f else 0.4f,
        animationSpec = tween(300),
        label = "networkActivityDot"
    )
    // Formatted string resource with the count as its argument, used as the accessibility text for
    // the count below.
    val minersDescription = stringResource(R.string.cd_active_miners, activeMinersCount)
    // Every gradient stop is reduced to 18% alpha in dark theme and 12% in light, which gives the
    // row a faint tint of ctaGradient.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Brush.horizontalGradient(ctaGradient.map { it.copy(alpha = if (isDarkTheme) 0.18f else 0.12f) }))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(successColor.copy(alpha = dotAlpha))
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The visible text pairs a symbol with the count; clearAndSetSemantics swaps that for
            // minersDescription, so screen readers hear the localised phrase instead.
            Text(
                text = "\uD83D\uDC65 $activeMinersCount",
                color = textPrimary,
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                modifier = Modifier.clearAndSetSemantics { contentDescription = minersDescription }
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(
                text = stringResource(R.string.balance_earning_now),
                color = textSecondary,
                style = MaterialTheme.typography.labelSmall
            )
            // Locale.US keeps a dot as the decimal separator, e.g. 12.5 shows as "+12.5000".
            Text(
                text = "+${String.format(Locale.US, "%.4f", networkRealtimeEarnings)}",
                color = successColor,
                style = MaterialTheme.typography.labelLarge.copy(
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = PNFonts.ui,
                    fontFeatureSettings = "tnum, lnum"
                )
            )
        }
    }
}

// Progress towards the next bonus as a gradient bar. A target of zero or less shows an empty bar.
@Composable
private fun BonusProgressSection(
    bonusProgress: Int,
    bonusTarget: Int,
    isDarkTheme: Boolean,
    textPrimary: Color,
    primaryColor: Color,
    ctaGradient: List<Color>,
) {
    // Clamped ratio for the bar, e.g. 3 of 10 gives 0.3, 12 of 10 gives 1.0 and -2 of 10 gives 0.
    // A target of zero or less skips the division and gives 0.
    val fraction = if (bonusTarget > 0) (bonusProgress.toFloat() / bonusTarget).coerceIn(0f, 1f) else 0f
    // Never negative: 10 - 3 leaves 7, while progress past the target leaves 0.
    val remaining = (bonusTarget - bonusProgress).coerceAtLeast(0)
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.balance_to_bonus),
                color = textPrimary,
                style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold)
            )
            // Shows the raw numbers unclamped, so a progress of 12 against a target of 10 reads
            // "12/10" while the bar is full and remaining is 0.
            Text(
                text = "$bonusProgress/$bonusTarget",
                color = primaryColor,
                style = MaterialTheme.typography.labelMedium.copy(fontFeatureSettings = "tnum, lnum")
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        // An 8 dp track tinted with primaryColor at 15% alpha in dark theme or 12% in light; the
        // fill is laid over it inside the same Box.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(primaryColor.copy(alpha = if (isDarkTheme) 0.15f else 0.12f))
        ) {
            // fillMaxWidth(fraction) sizes the fill to that share of the track, e.g. 0.3 fills
            // 30%, and at 0 the fill has no width.
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .fillMaxHeight()
                    .clip(RoundedCornerShape(4.dp))
                    .background(Brush.horizontalGradient(ctaGradient))
            )
        }
        Spacer(modifier = Modifier.height(4.dp))
        // remaining is passed as the format argument of the string resource.
        Text(
            text = stringResource(R.string.balance_remaining, remaining),
            color = textPrimary.copy(alpha = 0.7f),
            style = MaterialTheme.typography.labelSmall
        )
    }
}

// The user's daily earnings against the network average. A positive percent is shown as better
// than average, anything else as at average.
@Composable
private fun NetworkComparisonSection(
    userDailyEarnings: Double,
    avgDailyEarnings: Double,
    vsNetworkPercent: Int,
    isDarkTheme: Boolean,
    textPrimary: Color,
    textSecondary: Color,
    successColor: Color,
    comparisonGradient: List<Color>,
    ctaGradient: List<Color>,
    surfaceColor2: Color,
    successGlow: Color,
) {
    // The panel is surfaceColor2 at 0.5 alpha in dark theme and 0.7 in light.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(surfaceColor2.copy(alpha = if (isDarkTheme) 0.5f else 0.7f))
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Text(
            text = stringResource(R.string.balance_vs_network),
            color = textSecondary,
            style = MaterialTheme.typography.labelMedium
        )
        Spacer(modifier = Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both amounts use Locale.US with two decimals, e.g. 3.456 shows as "3.46".
            Text(
                text = String.format(Locale.US, "%.2f", userDailyEarnings),
                style = MaterialTheme.typography.titleMedium.copy(
                    brush = Brush.horizontalGradient(comparisonGradient),
                    fontWeight = FontWeight.Bold,
                    fontFeatureSettings = "tnum, lnum"
                )
            )
            // The average uses ctaGradient at normal weight, next to the bold user amount on the
            // left.
            Text(
                text = String.format(Locale.US, "%.2f", avgDailyEarnings),
                style = MaterialTheme.typography.titleMedium.copy(
                    brush = Brush.horizontalGradient(ctaGradient),
                    fontFeatureSettings = "tnum, lnum"
                )
            )
        }
        Spacer(modifier = Modifier.height(6.dp))
        // Only a strictly positive percent counts as better, e.g. 15 selects the
        // better-than-average string with 15 as its argument.
        val better = vsNetworkPercent > 0
        // When better, the text also turns successColor and gets an 8-pixel blur shadow in
        // successGlow; otherwise it uses textPrimary with no shadow.
        Text(
            text = if (better) {
                stringResource(R.string.balance_better_than_avg, vsNetworkPercent)
            } else {
                stringResource(R.string.balance_at_avg)
            },
            color = if (better) successColor else textPrimary,
            style = MaterialTheme.typography.labelMedium.copy(
                fontWeight = FontWeight.SemiBold,
                shadow = if (better) Shadow(color = successGlow, blurRadius = 8f) else null
            )
        )
    }
}
