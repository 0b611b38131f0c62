/*
 * Draws a tappable balance card whose colors follow the current theme and whose body is either a
 * shimmer placeholder or the real content. The theme is judged from the background's luminance,
 * and that flag picks the surface gradient, the label color and the glow strength. The content
 * shows the label, the formatted balance in an accent gradient, an optional pending row and a
 * full-width button. The whole card surface and the button are both wired to the same onAction
 * callback. Every amount passes through formatRoleBalance, so the balance and the pending figure
 * share one two-decimal format.
 */
package com.raldenor.core.designsystem.component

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
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.haptic.hapticClickable
import com.raldenor.core.designsystem.shimmer.shimmerEffect
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNSurfaceLevel1Dark
import com.raldenor.core.designsystem.theme.PNSurfaceLevel1Light
import com.raldenor.core.designsystem.theme.PNSurfaceLevel2Dark
import com.raldenor.core.designsystem.theme.PNSurfaceLevel2Light

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Hero balance card used on role-specific Home screens.
 * Displays the role balance, optional pending overlay, and a primary action.
 * All monetary values use tnum/lnum for stable column alignment.
 * [isLoading] shows a shimmer skeleton instead of the content.
 */
@Composable
fun PNRoleBalanceCard(
    balance: BigDecimal,
    balanceLabel: String,
    currencySymbol: String,
    pendingAmount: BigDecimal = BigDecimal.ZERO,
    pendingLabel: String = "",
    accentColor: Color,
    accentLightColor: Color,
    actionLabel: String,
    onAction: () -> Unit,
    isLoading: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Dark mode is inferred from the theme's background color, not from a system setting: a
    // near-black background has luminance near 0 and counts as dark, a near-white one near 1
    // counts as light. Every theme-dependent choice below keys off this flag.
    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    // The two surface levels swap order between themes, so the dark gradient runs level 2 to level
    // 1 and the light one runs level 1 to level 2. Those two colors form the start and end of the
    // card's linear gradient.
    val surfaceColor = if (isDark) PNSurfaceLevel2Dark else PNSurfaceLevel1Light
    val surfaceColor2 = if (isDark) PNSurfaceLevel1Dark else PNSurfaceLevel2Light
    // This secondary text color is used only for the balance label.
    val textSecondary = if (isDark) Color(0xFFC9D6D1) else Color(0xFF463F36)

    // Outer card with subtle gradient surface
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(
                Brush.linearGradient(
                    listOf(
                        surfaceColor.copy(alpha = 0.95f),
                        surfaceColor2.copy(alpha = 0.90f),
                    ),
                ),
            )
            .hapticClickable(onClick = onAction),
        contentAlignment = Alignment.TopStart,
    ) {
        // Top-left glow for accent color
        Box(
            modifier = Modifier
                .size(140.dp)
                .offset(x = (-35).dp, y = (-50).dp)
                .blur(50.dp)
                .background(
                    color = accentColor.copy(alpha = if (isDark) 0.15f else 0.08f),
                    shape = CircleShape,
                ),
        )

        // Bottom-right glow for accent light
        Box(
            modifier = Modifier
                .size(140.dp)
                .align(Alignment.BottomEnd)
                .offset(x = 35.dp, y = 50.dp)
                .blur(50.dp)
                .background(
                    color = accentLightColor.copy(alpha = if (isDark) 0.12f else 0.06f),
                    shape = CircleShape,
                ),
        )

        // Only the inner column is swapped for the skeleton. The gradient surface, both glows and
        // the clickable modifier stay in place, so tapping the card during loading still calls
        // onAction.
        if (isLoading) {
            // ── Shimmer skeleton ────────────────────────────────────────────
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Label skeleton
                Box(
                    modifier = Modifier
                        .width(80.dp)
                        .height(14.dp)
                        .shimmerEffect(),
                )
                // Balance skeleton (larger)
                Box(
                    modifier = Modifier
                        .width(200.dp)
                        .height(36.dp)
                        .shimmerEffect(),
                )
                // Button skeleton
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .shimmerEffect(),
                )
            }
        } else {
            // ── Actual content ──────────────────────────────────────────────
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Balance label
                Text(
                    text = balanceLabel,
                    style = MaterialTheme.typography.labelMedium,
                    color = textSecondary,
                )

                Spacer(Modifier.height(8.dp))

                // Balance value — HeadlineMedium, gradient, tabular figures
                Text(
                    text = "$currencySymbol${formatRoleBalance(balance)}",
                    style = MaterialTheme.typography.headlineMedium.copy(
                        brush = Brush.horizontalGradient(
                            listOf(accentColor, accentLightColor),
                        ),
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = PNFonts.ui,
                        fontFeatureSettings = "tnum, lnum",
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )

                // Pending amount (optional)
                if (pendingAmount > BigDecimal.ZERO && pendingLabel.isNotBlank()) {
                    // The pending row appears only when the amount is strictly positive and the
                    // label is not blank. Kotlin's > on BigDecimal uses compareTo, so 0.00 counts
                    // as zero. With the defaults of zero and an empty label, the row never shows.
                    Spacer(Modifier.height(8.dp))
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Icon(
                            imageVector = Icons.Default.Schedule,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = accentLightColor.copy(alpha = 0.7f),
                        )
                        Spacer(Modifier.width(6.dp))
                        // The pending amount always gets a leading plus and the same formatter as
                        // the balance. For example, label "Pending", symbol "$" and 12.5 give
                        // "Pending: +$12.50". Long labels are cut to one line with an ellipsis.
                        Text(
                            text = "$pendingLabel: +$currencySymbol${formatRoleBalance(pendingAmount)}",
                            style = MaterialTheme.typography.bodySmall.copy(
                                fontWeight = FontWeight.Medium,
                                fontFamily = PNFonts.ui,
                                fontFeatureSettings = "tnum, lnum",
                            ),
                            color = accentLightColor.copy(alpha = 0.8f),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }

                // This fixed gap sits above the button whether or not the pending row was drawn,
                // so the button moves down only by the pending row's height when that row shows.
                Spacer(Modifier.height(20.dp))

                // The button receives the same onAction as the outer card, so both the card
                // surface and the button lead to one callback.
                PNRedesignButton(
                    text = actionLabel,
                    onClick = onAction,
                    modifier = Modifier.fillMaxWidth(),
                    size = PNRedesignButtonSize.Lg,
                )
            }
        }
    }
}

/**
 * Formats an amount as grouped digits with exactly two decimals, always using US symbols whatever
 * the device locale. For example, 1234.5 gives "1,234.50" and a negative value keeps its minus
 * sign, as in -5 giving "-5.00". A new formatter is built on each call, so no DecimalFormat
 * instance is shared between calls.
 */
private fun formatRoleBalance(value: BigDecimal): String {
    val formatter = DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US))
    // Rounding to two places with HALF_UP happens before formatting because DecimalFormat on its
    // own rounds HALF_EVEN. With this step, 0.125 becomes "0.13" instead of "0.12".
    return formatter.format(value.setScale(2, RoundingMode.HALF_UP))
}
