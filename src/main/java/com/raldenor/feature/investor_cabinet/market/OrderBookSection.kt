/*
 * Renders an order book of sell listings for a market tab, with a loading state, an error state,
 * an empty state and a list of price levels. OrderBookTab groups the raw listings into price
 * levels with toOrderBookLevels, works out summary figures from both the levels and the raw
 * listings, and hands them to a header block and to one row per level. Each row draws a depth bar
 * scaled against the deepest level. The lowest-priced level is marked as the best ask with a
 * separator and stronger styling.
 */
package com.raldenor.feature.investor_cabinet.market

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.model.response.investor.MarketListingResponse
import com.raldenor.feature.investor_cabinet.R
import kotlin.math.roundToLong

/**
 * Chooses the content by checking states in a fixed order: a first load with no data, then an
 * error, then an empty list, then the book itself. An error therefore replaces the book even when
 * listings are still held, unless a load is running with no data.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrderBookTab(
    isLoading: Boolean,
    listings: List<MarketListingResponse>,
    error: String?,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The pull indicator only shows while data is already on screen. A first load with nothing to
    // show uses the centred indicator below instead. Pulling to refresh calls the same onRetry
    // callback that the error state uses.
    PullToRefreshBox(
        isRefreshing = isLoading && listings.isNotEmpty(),
        onRefresh = onRetry,
        modifier = modifier.fillMaxSize(),
    ) {
        if (isLoading && listings.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize()) {
                PNRedesignLoadingIndicator(Modifier.align(Alignment.Center))
            }
        } else if (error != null) {
            ErrorState(error, onRetry)
        } else if (listings.isEmpty()) {
            EmptyState(stringResource(R.string.investor_market_ob_empty))
        } else {
            // Levels are bucketed and sorted by descending price. Because listings is non-empty in
            // this branch, levels is non-empty too.
            val levels = listings.toOrderBookLevels()
            val bestAsk = levels.lastOrNull()
            val totalVolPct = listings.sumOf { it.sharePercent }
            // This is the rounded bucket price, not the exact lowest listing price. For example, a
            // cheapest listing at 124 is shown in the header as $100.00.
            val bestAskPrice = bestAsk?.priceUsd ?: 0.0
            // This is a plain, unweighted mean of the raw listing prices, not of the bucket
            // prices. For example, listings at 100 and 300 give 200 whatever their share sizes.
            val avgPrice = if (listings.isNotEmpty())
                listings.sumOf { it.priceUsd } / listings.size else 0.0
            // maxDepth is the largest per-level share total and acts as the 100% width for every
            // depth bar. The 1.0 fallback is not reached here because levels is non-empty.
            val maxDepth = levels.maxOfOrNull { it.totalSharePct } ?: 1.0

            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            ) {
                item { Spacer(Modifier.height(PNRedesignSpacing.gapXSmall)) }

                item {
                    OrderBookHeader(
                        bestAsk = bestAskPrice,
                        avgPrice = avgPrice,
                        totalVolPct = totalVolPct,
                        listingCount = listings.size,
                    )
                }

                item { Spacer(Modifier.height(PNRedesignSpacing.gapXSmall)) }

                item { Spacer(Modifier.height(PNRedesignSpacing.gapXSmall)) }

                // Bucket prices are unique after grouping, so they work as stable item keys.
                items(levels, key = { it.priceUsd }) { level ->
                    // Levels are sorted by descending price, so the best ask is the last one
                    val isBestAsk = level == levels.last()
                    // The separator is emitted inside the same lazy item as the best-ask row, so
                    // it scrolls and recycles together with that row.
                    if (isBestAsk) {
                        BestAskSeparator()
                    }
                    OrderBookRow(
                        level = level,
                        maxDepth = maxDepth,
                        isBestAsk = isBestAsk,
                    )
                }

                item { Spacer(Modifier.height(PNRedesignSpacing.gapXSmall)) }
            }
        }
    }
}

/**
 * This summary block sits above the levels. Ask prices and the "asks" label use the error colour,
 * matching the red tint of the rows.
 */
@Composable
private fun OrderBookHeader(
    bestAsk: Double,
    avgPrice: Double,
    totalVolPct: Double,
    listingCount: Int,
) {
    val c = PNSemanticTheme.colors
    PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(PNRedesignSpacing.gapSmall),
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column {
                    Text(
                        text = stringResource(R.string.investor_market_ob_best_ask),
                        style = PNRedesignTypography.hint,
                        color = c.textSecondary,
                    )
                    Text(
                        text = "$${"%.2f".format(bestAsk)}",
                        style = PNRedesignTypography.number,
                        color = c.error,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        text = "$listingCount ${stringResource(R.string.investor_market_ob_listings)}",
                        style = PNRedesignTypography.hint,
                        color = c.textSecondary,
                    )
                    // String.format uses the default locale here, so the decimal separator can
                    // differ between devices.
                    Text(
                        text = "${"%.3f".format(totalVolPct)}% total",
                        style = PNRedesignTypography.hint,
                        color = c.textMuted,
                    )
                }
            }
            HorizontalDivider(color = c.surface)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // avgPrice is passed as a format argument to the string resource, so its precision
                // depends on the pattern in that resource.
                Text(
                    text = stringResource(R.string.investor_market_ob_avg, avgPrice),
                    style = PNRedesignTypography.hint,
                    color = c.textSecondary,
                )
                Text(
                    text = stringResource(R.string.investor_market_ob_asks),
                    style = PNRedesignTypography.label,
                    color = c.error,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/**
 * Draws two accent-coloured lines of equal weight that fill the row on either side of a centred
 * label.
 */
@Composable
private fun BestAskSeparator() {
    val c = PNSemanticTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HorizontalDivider(
            modifier = Modifier.weight(1f),
            color = c.accent.copy(alpha = 0.35f),
        )
        Text(
            text = "  BEST  ",
            style = PNRedesignTypography.hint,
            color = c.accent,
            fontWeight = FontWeight.SemiBold,
        )
        HorizontalDivider(
            modifier = Modifier.weight(1f),
            color = c.accent.copy(alpha = 0.35f),
        )
    }
}

/**
 * Lays out one level in three weighted columns: cumulative share, bucket price and depth bar. The
 * weights 1, 1.4 and 1.6 split the row width. The best-ask flag switches the colours, weights and
 * bar height.
 */
@Composable
private fun OrderBookRow(
    level: OrderBookLevel,
    maxDepth: Double,
    isBestAsk: Boolean,
) {
    val c = PNSemanticTheme.colors
    // The share total is divided by the deepest level and clamped to [0.04, 1]. For example, 0.5
    // against 2.0 gives 0.25, while 0.01 against 2.0 (0.005) is raised to 0.04 so a thin bar stays
    // visible. The 0.001 floor prevents division by zero.
    val depthFraction = (level.totalSharePct / (maxDepth.coerceAtLeast(0.001)))
        .coerceIn(0.04, 1.0).toFloat()

    val askColor     = c.error
    val bgBarColor   = askColor.copy(alpha = if (isBestAsk) 0.55f else 0.22f)
    val priceColor   = if (isBestAsk) c.error else c.error.copy(alpha = 0.65f)
    val labelColor   = if (isBestAsk) c.textPrimary else c.textSecondary
    val labelWeight  = if (isBestAsk) FontWeight.SemiBold else FontWeight.Normal

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "${"%.3f".format(level.totalSharePct)}%",
            modifier = Modifier.weight(1f),
            style = PNRedesignTypography.hint,
            color = labelColor,
            fontWeight = labelWeight,
        )

        Text(
            text = "$${"%.0f".format(level.priceUsd)}",
            modifier = Modifier.weight(1.4f),
            style = PNRedesignTypography.hint,
            color = priceColor,
            fontWeight = if (isBestAsk) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center,
        )

        // The outer box takes the column's width and aligns its child to the end, so a shorter bar
        // grows leftward from the right edge.
        Box(
            modifier = Modifier.weight(1.6f),
            contentAlignment = Alignment.CenterEnd,
        ) {
            // Clipping comes before the background so the coloured fill itself gets rounded
            // corners.
            Box(
                modifier = Modifier
                    .fillMaxWidth(depthFraction)
                    .height(if (isBestAsk) 10.dp else 7.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(bgBarColor),
            )
        }
    }
}

/**
 * Groups listings into price levels 50 USD wide, sums share percentages and counts listings per
 * level, and returns the levels sorted from highest to lowest price.
 */
fun List<com.raldenor.core.network.model.response.investor.MarketListingResponse>.toOrderBookLevels(): List<OrderBookLevel> {
    if (isEmpty()) return emptyList()
    val bucketSize = 50.0
    // Each price is snapped to the nearest multiple of 50. For example, 124 gives 2.48, which
    // rounds to 2 and becomes 100.0, while 126 becomes 150.0. roundToLong rounds ties upward, so
    // 75 gives 1.5, which rounds to 2 and becomes 100.0.
    return groupBy { tokenPrice -> (tokenPrice.priceUsd / bucketSize).roundToLong() * bucketSize }
        .map { (price, items) ->
            OrderBookLevel(
                priceUsd = price,
                totalSharePct = items.sumOf { it.sharePercent },
                count = items.size,
            )
        }
        .sortedByDescending { it.priceUsd }
}
