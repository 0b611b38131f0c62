/*
 * Draws a tappable card showing a token balance, its USD value, a live price badge and a price
 * sparkline, with a shimmer skeleton while loading. PNBalanceCard picks colours from
 * LocalPNRedesignColors and the light or dark theme. It then chooses between the skeleton and the
 * loaded layout, and passes the raw BigDecimal and Float inputs to LivePriceBadge and to the
 * private formatters at the bottom. Those formatters fix US separators so the output does not
 * depend on the device locale. Nothing is kept between recompositions: every value is derived
 * again from the parameters on each call.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.TrendingDown
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.modifier.glassBlur
import com.raldenor.core.designsystem.modifier.gradientBorder
import com.raldenor.core.designsystem.shimmer.shimmerEffect
import com.raldenor.core.designsystem.theme.PNChartEmerald
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

/**
 * Every data parameter may be missing. A null balance renders as "0.00". A null, zero or negative
 * price hides both the badge and the USD line. An empty history hides the sparkline. While
 * isLoading is true, none of the data is read and the card cannot be clicked.
 */
@Composable
fun PNBalanceCard(
    balance: BigDecimal?,
    priceUsd: BigDecimal?,
    priceChange24h: Float?,
    priceHistory: List<BigDecimal>,
    isLoading: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val redesignColors = LocalPNRedesignColors.current
    val redesignStrokes = LocalPNRedesignStrokes.current
    // The theme is inferred from the Material background colour, not from a theme flag. Any
    // background with relative luminance under 0.5 counts as dark, so a near-black surface
    // (luminance about 0) selects the dark branches below.
    val isDarkTheme = MaterialTheme.colorScheme.background.luminance() < 0.5f
    // Dark theme uses the opaque screen gradient. Light theme uses a 32%-alpha gradient that lets
    // the blur layer show through.
    val background =
        if (isDarkTheme) {
            Brush.linearGradient(listOf(redesignColors.screenStart, redesignColors.screenEnd))
        } else {
            Brush.linearGradient(
                listOf(
                    redesignColors.blockFill.copy(alpha = 0.32f),
                    redesignColors.tintIce.copy(alpha = 0.32f),
                ),
            )
        }
    val textPrimary = redesignColors.textPrimary
    val textSecondary = redesignColors.textNote
    // Despite the name, this colour tints the PNODE unit label; no border uses it.
    val primaryBorder = redesignColors.primaryCyan

    // clip comes before clickable, so the press ripple is cut to the same 16dp corners. The Card
    // itself is transparent with no elevation, so the only visible fill is the background Box
    // drawn inside it.
    Card(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .let { baseModifier ->
                    if (isDarkTheme) {
                        // In dark theme the card has no outline.
                        baseModifier
                    } else {
                        // In light theme a 1dp gradient stroke marks the edge, since the
                        // translucent fill alone shows little contrast.
                        baseModifier
                            .gradientBorder(1.dp, redesignStrokes.basic, RoundedCornerShape(16.dp))
                    }
                }
                .clickable(enabled = !isLoading) { onClick() },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        // The outer Box stacks a background layer under the content layer, and its size comes from
        // the content.
        Box(modifier = Modifier.fillMaxWidth()) {
            // matchParentSize makes this layer take the size the content Box measures instead of
            // adding to it. The blur is applied only in light theme, before the background is
            // drawn.
            Box(
                modifier =
                    Modifier
                        .matchParentSize()
                        .then(if (!isDarkTheme) Modifier.glassBlur(4.dp) else Modifier)
                        .background(background),
            )
            // Content layer. The 16dp padding sets the inner margin for both the skeleton and the
            // loaded layout.
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
            ) {
                // The skeleton blocks roughly match the heights of the label, amount, USD line and
                // 40dp sparkline. This limits the layout jump when loading ends.
                if (isLoading) {
                    // ── Skeleton state ──
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Header skeleton
                        Box(
                            modifier =
                                Modifier
                                    .width(100.dp)
                                    .height(16.dp)
                                    .shimmerEffect(),
                        )
                        // Balance amount skeleton
                        Box(
                            modifier =
                                Modifier
                                    .width(180.dp)
                                    .height(32.dp)
                                    .shimmerEffect(),
                        )
                        // USD value skeleton
                        Box(
                            modifier =
                                Modifier
                                    .width(120.dp)
                                    .height(14.dp)
                                    .shimmerEffect(),
                        )
                        // Sparkline skeleton
                        Box(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .height(40.dp)
                                    .shimmerEffect(),
                        )
                    }
                } else {
                    // ── Loaded state ──
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // Row 1: Label + Live-price badge
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The emoji and the label are grouped so that SpaceBetween pushes the
                            // badge to the far edge.
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                Text(text = "💰", fontSize = 16.sp)
                                Text(
                                    text = stringResource(R.string.dashboard_balance_title),
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = textSecondary,
                                )
                            }
                            // Live-price badge
                            if (priceUsd != null && priceUsd.signum() > 0) {
                                // A null 24h change is passed as 0f. The badge therefore shows it
                                // as a green upward "+0.0%".
                                LivePriceBadge(
                                    price = priceUsd,
                                    change = priceChange24h ?: 0f,
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(16.dp))

                        // Row 2: Balance amount
                        Row(
                            verticalAlignment = Alignment.Bottom,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // weight(1f, fill = false) lets a long amount shrink and end with an
                            // ellipsis, so the PNODE suffix stays visible. Tabular, lining figures
                            // keep the digits the same width as the value changes.
                            Text(
                                text = formatBalance(balance),
                                style =
                                    MaterialTheme.typography.headlineLarge.copy(
                                        fontWeight = FontWeight.Bold,
                                        fontFamily = PNFonts.ui,
                                        fontFeatureSettings = "tnum, lnum",
                                    ),
                                color = textPrimary,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.weight(1f, fill = false),
                            )
                            // Bottom alignment plus 4dp bottom padding lines this smaller label up
                            // near the baseline of the large amount.
                            Text(
                                text = "PNODE",
                                style = MaterialTheme.typography.titleMedium,
                                color = primaryBorder,
                                modifier = Modifier.padding(bottom = 4.dp),
                            )
                        }
                        // Show USD value when price and balance are known,
                        // otherwise a loading hint if the balance is known but the price isn't
                        if (
                            priceUsd != null &&
                            priceUsd.signum() > 0 && balance != null
                        ) {
                            // The product keeps full BigDecimal precision and is rounded only by
                            // formatUsd. For example, 1234.5 × 0.0123 = 15.18435, which is
                            // displayed as "≈ $15.18".
                            val usdValue = balance.multiply(priceUsd)
                            Text(
                                text = "≈ ${formatUsd(usdValue)}",
                                style = MaterialTheme.typography.bodyMedium,
                                color = textSecondary,
                            )
                        } else if (balance != null && priceUsd == null) {
                            // This hint appears only when the price is null. A known price of zero
                            // or less shows no USD line and no hint.
                            Text(
                                text = stringResource(R.string.balance_price_loading),
                                style = MaterialTheme.typography.bodyMedium,
                                color = textSecondary,
                            )
                        }

                        // The fixed spacer stays even when neither USD line nor hint is shown, so
                        // the sparkline position depends only on whether that text is present.
                        Spacer(modifier = Modifier.height(16.dp))

                        // Row 3: Sparkline chart
                        if (priceHistory.isNotEmpty()) {
                            // The chart receives the raw history list unchanged at a fixed 40dp
                            // height, the same height as its skeleton block.
                            PNMiniChart(
                                values = priceHistory,
                                modifier = Modifier.fillMaxWidth(),
                                height = 40.dp,
                                colorLine = PNChartEmerald,
                                colorFill = redesignColors.error,
                            )
                        }

                        // This gap stays even when the sparkline is hidden.
                        Spacer(modifier = Modifier.height(8.dp))

                        // Row 4: Details link
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The text and arrow are only visual cues; the tap is handled by the
                            // card-wide clickable, not by this row.
                            Text(
                                text = stringResource(R.string.balance_card_details),
                                style = MaterialTheme.typography.bodySmall,
                                color = textSecondary,
                            )
                            // The contentDescription is null because the text beside it already
                            // carries the meaning.
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = textSecondary,
                            )
                        }
                    }
                }
            }
        }
    }
}

// ── Live-price badge ────────────────────────────────────────────────────────

@Composable
private fun LivePriceBadge(
    price: BigDecimal,
    change: Float,
) {
    // Builds a small pill with a status dot, the price rounded to four decimals, and a trend icon
    // and percentage coloured by the sign of the change.
    val redesignColors = LocalPNRedesignColors.current
    // Zero counts as positive, so an unchanged price uses the up icon and the emerald colour.
    val isPositive = change >= 0
    val changeColor = if (isPositive) PNChartEmerald else redesignColors.error
    val bgColor = redesignColors.blockFill
    Row(
        modifier =
            Modifier
                .background(
                    color = bgColor.copy(alpha = 0.8f),
                    shape = RoundedCornerShape(8.dp),
                )
                .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Green dot
        Box(
            modifier =
                Modifier
                    .size(6.dp)
                    .background(
                        color = PNChartEmerald,
                        shape = RoundedCornerShape(3.dp),
                    ),
        )
        // setScale(4, HALF_UP) fixes exactly four decimals before string concatenation. For
        // example, 0.012345 becomes "$0.0123" and 2 becomes "$2.0000". No grouping separators are
        // added.
        Text(
            text = "$" + price.setScale(4, RoundingMode.HALF_UP),
            style =
                MaterialTheme.typography.labelMedium.copy(
                    fontWeight = FontWeight.Medium,
                    fontFamily = PNFonts.ui,
                    fontFeatureSettings = "tnum, lnum",
                ),
            color = redesignColors.textPrimary,
        )
        // Trending icon
        Icon(
            imageVector = if (isPositive) Icons.AutoMirrored.Filled.TrendingUp else Icons.AutoMirrored.Filled.TrendingDown,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = changeColor,
        )
        // Only a plus sign is added, because a negative value already carries its own minus from
        // the format call. With Locale.US and "%.1f", 3.26 shows as "+3.3%" and -2.34 as "-2.3%".
        val sign = if (isPositive) "+" else ""
        // Formatting with Locale.US keeps a dot as the decimal separator whatever the device
        // locale is.
        Text(
            text = "${sign}${String.format(Locale.US, "%.1f", change)}%",
            style =
                MaterialTheme.typography.labelSmall.copy(
                    fontWeight = FontWeight.Medium,
                ),
            color = changeColor,
        )
    }
}

// ── Formatting helpers ──────────────────────────────────────────────────────

private fun formatBalance(balance: BigDecimal?): String {
    // A missing balance looks the same as a zero balance.
    if (balance == null) return "0.00"
    val symbols =
        DecimalFormatSymbols(Locale.US).apply {
            // Both separators are set explicitly, so the output is "1,234.56" style regardless of
            // locale data.
            groupingSeparator = ','
            decimalSeparator = '.'
        }
    // The pattern always shows two decimals and at least one integer digit, with groups of three.
    // For example, 1234567.891 becomes "1,234,567.89" and 0.5 becomes "0.50".
    val formatter = DecimalFormat("#,##0.00", symbols)
    // Rounding happens here with HALF_UP before formatting, because DecimalFormat rounds HALF_EVEN
    // by default. This way 0.125 shows as "0.13" rather than "0.12".
    return formatter.format(balance.setScale(2, RoundingMode.HALF_UP))
}

/**
 * The US currency format adds the dollar sign, comma grouping and two fraction digits. For
 * example, 15.18435 becomes "$15.18" under the formatter's default half-even rounding.
 */
private fun formatUsd(value: BigDecimal?): String {
    if (value == null) return "$—"
    return NumberFormat.getCurrencyInstance(Locale.US).format(value)
}
