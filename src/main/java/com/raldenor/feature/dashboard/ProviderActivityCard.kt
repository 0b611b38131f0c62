/*
 * Renders a dashboard card from plain numbers that the caller passes in; the card keeps no state
 * of its own apart from the progress and count-up animations. ProviderActivityCard stacks its
 * sections in the order written: title, three earning tiles, then the speed bar, which appears
 * only while mining. After that come the rank bar, an optional banner beating the network, and the
 * accrual and streak rows, which also appear only while mining. Each tile is drawn by EarningCell,
 * which animates its value and formats it through formatPnode and formatUsdt. Colors come from
 * PNSemanticTheme at each composition, so a theme change restyles every section.
 */
package com.raldenor.feature.dashboard

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import java.util.Locale

/**
 * Provider Activity Card on the Dashboard.
 *
 * This card shows:
 * 1. Today / This Week / Total earnings with count-up animation
 * 2. USDT value of the earnings
 * 3. Earning speed vs. potential rate (while mining)
 * 4. Node performance ranking
 * 5. Accrual count and streak nudge (while mining)
 */
@Composable
fun ProviderActivityCard(
    isMining: Boolean,
    todayEarned: Double,
    weekEarned: Double,
    totalBalance: Double,
    hourlyRate: Double,
    priceUsd: Double,
    topPercent: Int,
    vsNetworkPercent: Int,
    currentStreak: Int,
    modifier: Modifier = Modifier
) {
    // The semantic color set is read once here and used by every section below; EarningCell reads
    // its own copy instead of receiving it.
    val C = PNSemanticTheme.colors
    PNRedesignBlock(modifier = modifier) {
        // ── Title ──
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The bolt is tinted with the success color only while mining and with the secondary
            // text color when idle; all three icons in this card use the same "Activity"
            // description.
            Icon(Icons.Default.Bolt, "Activity", Modifier.size(20.dp),
                tint = if (isMining) C.success else C.textSecondary)
            Text(
                if (isMining) stringResource(R.string.activity_title) else stringResource(R.string.activity_title_idle),
                style = PNRedesignTypography.blockName, color = C.textPrimary, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.height(16.dp))

        // ── Earnings breakdown: Today / Week / Total ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each tile takes weight(1f), so the three share the row width equally after the two
            // 8dp gaps. The same priceUsd goes to all three, so the USDT line shows in all of them
            // or in none.
            EarningCell(
                stringResource(R.string.activity_today), todayEarned, priceUsd, C.success,
                Modifier.weight(1f)
            )
            EarningCell(
                stringResource(R.string.activity_week), weekEarned, priceUsd, C.accent,
                Modifier.weight(1f)
            )
            EarningCell(
                stringResource(R.string.activity_total), totalBalance, priceUsd, C.textPrimary,
                Modifier.weight(1f)
            )
        }

        // ── Earning speed + potential(仅在挖矿时) ──
        if (isMining) {
            Spacer(Modifier.height(16.dp))
            HorizontalDivider(color = C.borderDefault.copy(alpha = 0.15f))
            Spacer(Modifier.height(16.dp))
            Text(
                stringResource(R.string.activity_earning_speed),
                style = PNRedesignTypography.label, color = C.textSecondary, fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.height(8.dp))
            // Progress: current rate as a ratio of the estimated potential rate (+40%).
            val potentialRate = (hourlyRate * 1.4).coerceAtLeast(hourlyRate + 0.1)
            // The potential rate is the larger of rate×1.4 and rate+0.1, and the two meet at a
            // rate of 0.25. For a rate of 0.2 the potential is 0.3 and the bar is about 67% full.
            // For a rate of 1.0 the potential is 1.4 and the bar is about 71% full, which holds
            // for any rate above 0.25. A rate of 0 gives a potential of 0.1 and an empty bar. A
            // negative rate such as -1 gives -0.9, which fails the > 0 test and yields 0.
            val progressFraction = if (potentialRate > 0) (hourlyRate / potentialRate).toFloat().coerceIn(0f, 1f) else 0f
            // animateFloatAsState starts at its target on first composition and animates only when
            // the target later changes. Because it sits inside the isMining branch, turning mining
            // off and on again recreates the state, so the bar reappears already full to its value
            // rather than sliding in.
            val animatedProgress by animateFloatAsState(progressFraction, tween(1200, easing = FastOutSlowInEasing), label = "speedProgress")
            LinearProgressIndicator(
                progress = { animatedProgress },
                modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)),
                color = C.success, trackColor = C.borderDefault.copy(alpha = 0.2f)
            )
            Spacer(Modifier.height(6.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                // Locale.US keeps a dot as the decimal separator whatever the device locale is, so
                // a rate of 0.2 always reads "+0.200".
                Text(
                    "+${"%.3f".format(Locale.US, hourlyRate)} PNODE/${stringResource(R.string.balance_per_hour)}",
                    style = PNRedesignTypography.hint, color = C.success, fontWeight = FontWeight.SemiBold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                // The potential is rounded to one decimal before it is inserted into the resource
                // pattern, so a potential of 0.28 shows as "0.3".
                Text(
                    String.format(Locale.US, stringResource(R.string.activity_potential), "%.1f".format(Locale.US, potentialRate)),
                    style = PNRedesignTypography.hint, color = C.textMuted,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
        }

        // This divider and the ranking section below it are drawn whether or not the node is
        // mining.
        Spacer(Modifier.height(16.dp))
        HorizontalDivider(color = C.borderDefault.copy(alpha = 0.15f))
        Spacer(Modifier.height(16.dp))

        // ── Performance ranking ──
        Text(stringResource(R.string.activity_your_node), style = PNRedesignTypography.label, color = C.textSecondary, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
        ) {
            Text(stringResource(R.string.activity_your_rank), style = PNRedesignTypography.infoNote, color = C.textSecondary)
            // The rank label is highlighted in the success color for topPercent values of 30 or
            // less.
            Text("TOP $topPercent%", style = PNRedesignTypography.infoNote, fontWeight = FontWeight.Bold, color = if (topPercent <= 30) C.success else C.textPrimary)
        }
        Spacer(Modifier.height(4.dp))
        // A smaller topPercent fills more of the bar: TOP 10% gives 0.9 and TOP 100% gives an
        // empty bar. Values outside 0..100 are clamped, so a negative input gives a full bar.
        val rankProgress = ((100 - topPercent) / 100f).coerceIn(0f, 1f)
        val animatedRank by animateFloatAsState(rankProgress, tween(1000, easing = FastOutSlowInEasing), label = "rankProgress")
        LinearProgressIndicator(
            progress = { animatedRank }, modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)),
            color = C.accent, trackColor = C.borderDefault.copy(alpha = 0.2f)
        )
        // vs-network notice:仅在 vsNetworkPercent > 0 时显示
        if (vsNetworkPercent > 0) {
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(C.success.copy(alpha = 0.08f))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Icon(Icons.Default.EmojiEvents, "Activity", Modifier.size(18.dp), tint = C.success)
                // This uses String.format without a locale, so the number is formatted in the
                // device default locale, unlike the Locale.US calls above.
                Text(
                    String.format(stringResource(R.string.activity_better_than), vsNetworkPercent),
                    style = PNRedesignTypography.infoNote, color = C.success, fontWeight = FontWeight.SemiBold
                )
            }
        }

        // ── Accrual count + streak nudge ──
        if (isMining && hourlyRate > 0) {
            Spacer(Modifier.height(16.dp))
            HorizontalDivider(color = C.borderDefault.copy(alpha = 0.15f))
            Spacer(Modifier.height(12.dp))
            // 近似当日入账笔数 = 今天累计 ÷ 每小时挖速 × 60,至少为 1
            val accrualsToday = if (hourlyRate > 0) (todayEarned / hourlyRate * 60).toInt().coerceAtLeast(1) else 0
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Icon(Icons.Default.TrendingUp, "Activity", Modifier.size(16.dp), tint = C.success)
                Text(
                    String.format(stringResource(R.string.activity_accruals_today), accrualsToday),
                    style = PNRedesignTypography.hint, color = C.textSecondary
                )
            }
        }
        // streak 提示:streak > 1 显示连续天数,否则显示通用鼓励文案
        if (isMining && currentStreak > 0) {
            // A streak of exactly 1 passes this check but takes the generic uptime text below,
            // since the day count is shown only for streaks above 1.
            Spacer(Modifier.height(12.dp))
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                    .background(C.accent.copy(alpha = 0.06f)).padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text("💡", fontSize = 16.sp)
                Text(
                    if (currentStreak > 1) String.format(stringResource(R.string.activity_nudge_streak), currentStreak)
                    else stringResource(R.string.activity_nudge_uptime),
                    style = PNRedesignTypography.hint, color = C.textSecondary
                )
            }
        }
    }
}

/**
 * Draws one earnings tile: a label, the PNODE amount counting up toward pnode over 1500ms, a
 * "PNODE" caption, and a USDT estimate when priceUsd is positive. The animation runs on a Float,
 * so pnode is narrowed to Float and back to Double for display. That gives about seven significant
 * digits, which matters for large totals. The first composition shows the value at once, and later
 * changes count from the previous value.
 */
@Composable
private fun EarningCell(
    label: String, pnode: Double, priceUsd: Double, accent: androidx.compose.ui.graphics.Color, modifier: Modifier = Modifier
) {
    val C = PNSemanticTheme.colors
    // Count-up animation when value changes
    val animated by animateFloatAsState(
        targetValue = pnode.toFloat(), animationSpec = tween(1500, easing = FastOutSlowInEasing), label = "countUp"
    )

    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(C.surface.copy(alpha = 0.5f))
            .padding(horizontal = 6.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Text(label, style = PNRedesignTypography.hint, color = C.textSecondary, maxLines = 1)
        Text(formatPnode(animated.toDouble()), style = PNRedesignTypography.number, color = accent,
            fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        Text("PNODE", style = PNRedesignTypography.hint, color = accent.copy(alpha = 0.7f), maxLines = 1)
        // The USDT value is computed from the animated amount rather than the target, so it counts
        // up together with the PNODE figure.
        if (priceUsd > 0) {
            val usdtVal = animated * priceUsd
            Text(formatUsdt(usdtVal), style = PNRedesignTypography.hint, color = C.textMuted,
                fontSize = 10.sp, maxLines = 1)
        }
    }
}

// Helpers
private fun formatPnode(value: Double): String = when {
    // An exact zero shows "0.00". Values below 1000, including any negative value, use two
    // decimals, so 12.3 becomes "12.30". Larger values use grouping with one decimal, so 1234.56
    // becomes "1,234.6".
    value == 0.0 -> "0.00"
    value < 1000 -> "%.2f".format(Locale.US, value)
    else -> "%,.1f".format(Locale.US, value)
}
private fun formatUsdt(value: Double): String = when {
    // The branches are tested in order. Zero shows "≈$0.00". Values under 0.01 keep three
    // decimals, so 0.0042 becomes "≈$0.004". Values under 1000 use two decimals. Larger values are
    // grouped with no decimals, so 12345.6 becomes "≈$12,346".
    value == 0.0 -> "≈\$0.00"
    value < 0.01 -> "≈\$%.3f".format(Locale.US, value)
    value < 1000 -> "≈\$%.2f".format(Locale.US, value)
    else -> "≈\$%,.0f".format(Locale.US, value)
}
