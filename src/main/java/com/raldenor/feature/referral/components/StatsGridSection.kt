/*
 * Shows referral statistics per level inside one block, in one of three states: a row of
 * placeholder cards while loading, a scrolling strip of at most five level cards, or a grid of
 * every level in rows of three. The caller owns both the loading flag and the expanded flag. A tap
 * on the toggle is only forwarded through onToggleExpand, so the view switches only after the
 * caller flips isExpanded and recomposes. Both the collapsed and expanded views draw each entry
 * with the same LevelStatCard, so a change to the card affects both.
 */
package com.raldenor.feature.referral.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.referral.R
import com.raldenor.feature.referral.components.skeletons.PNSkeleton
import com.raldenor.feature.referral.tree.TreeLevelColors

@Composable
fun StatsGridSection(
    levelStats: List<LevelStat>,
    isExpanded: Boolean,
    onToggleExpand: () -> Unit,
    isLoading: Boolean,
    modifier: Modifier = Modifier,
) {
    PNRedesignBlock(modifier = modifier) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Loading takes precedence over expansion: while isLoading is true, neither stats view
            // nor the toggle button is composed, so the button cannot be tapped until loading
            // ends.
            when {
                isLoading -> {
                    // Row of 5 placeholder cards while loading
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // The count is fixed at five to match take(5) in the collapsed strip,
                        // whatever the size of levelStats.
                        items(count = 5) {
                            SkeletonLevelCard()
                        }
                    }
                }
                else -> {
                    // Collapsed view
                    AnimatedVisibility(
                        visible = !isExpanded,
                        enter = expandVertically(),
                        exit = shrinkVertically(),
                    ) {
                        // This block is visible only when isExpanded is false, and the block below
                        // only when it is true. Both animate in opposite directions at the same
                        // moment, so during a toggle one view shrinks while the other grows.
                        CollapsedLevelStats(levelStats = levelStats)
                    }

                    // Expanded view
                    AnimatedVisibility(
                        visible = isExpanded,
                        enter = expandVertically(),
                        exit = shrinkVertically(),
                    ) {
                        ExpandedLevelStats(levelStats = levelStats)
                    }

                    // Toggle button
                    Spacer(modifier = Modifier.height(8.dp))
                    // The label follows isExpanded, and onClick only passes the tap to the caller
                    // without changing any local state.
                    PNRedesignButton(
                        text = if (isExpanded) {
                            stringResource(R.string.referral_show_less)
                        } else {
                            stringResource(R.string.referral_show_all_levels)
                        },
                        onClick = onToggleExpand,
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        variant = PNRedesignButtonVariant.Text,
                        size = PNRedesignButtonSize.Sm,
                    )
                }
            }
        }
    }
}

@Composable
private fun LevelStatCard(
    stat: LevelStat,
    modifier: Modifier = Modifier,
) {
    // Of these theme colors, only xpGold is read, for the earnings line.
    val colors = LocalPNRedesignColors.current
    // Cache the level color per level
    val levelColor = remember(stat.level) { TreeLevelColors.getColor(stat.level) }
    // The pattern groups thousands and keeps at most two decimals, dropping trailing zeros, so
    // 1234.5 reads as 1,234.5 and 12.0 reads as 12.
    val decimalFormat = rememberUsDecimalFormat("#,##0.##")

    PNRedesignBlock(modifier = modifier) {
        // The items are centred because the same card is drawn at a fixed 80dp width in the strip
        // and at a third of the row width in the grid. The badge shows "L" plus the level number,
        // so level 3 reads L3.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Level badge
            Text(
                text = "L${stat.level}",
                style = PNRedesignTypography.blockName.copy(
                    fontWeight = FontWeight.Bold,
                ),
                color = levelColor,
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Referrals count
            Text(
                text = stat.referrals.toString(),
                style = PNRedesignTypography.infoNote.copy(
                    fontWeight = FontWeight.SemiBold,
                ),
                color = PNSemanticTheme.colors.textPrimary,
            )

            Text(
                text = "refs",
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary,
            )

            Spacer(modifier = Modifier.height(4.dp))

            // Earnings
            Text(
                text = decimalFormat.format(stat.earnings),
                style = PNRedesignTypography.hint.copy(
                    fontWeight = FontWeight.Medium,
                ),
                color = colors.xpGold,
            )
        }
    }
}

/** First five levels in a scrolling row. */
@Composable
private fun CollapsedLevelStats(levelStats: List<LevelStat>) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // With fewer than five entries, take keeps them all, and an empty list draws an empty
        // strip. Levels among the first five must be distinct, because LazyRow rejects duplicate
        // keys.
        items(levelStats.take(5), key = { it.level }) { stat ->
            LevelStatCard(stat = stat, modifier = Modifier.width(80.dp))
        }
    }
}

/** Every level, three cards to a row. */
@Composable
private fun ExpandedLevelStats(levelStats: List<LevelStat>) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Seven levels split into rows of 3, 3 and 1, with a 12dp gap between rows.
        levelStats.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Equal weights give each card a third of the row width. In a row with one card,
                // the card and two spacers each take a third.
                row.forEach { stat -> LevelStatCard(stat = stat, modifier = Modifier.weight(1f)) }
                // Pads a short last row so its cards keep the same width as the others.
                repeat(3 - row.size) { Spacer(modifier = Modifier.weight(1f)) }
            }
        }
    }
}

/** 80dp placeholder matching a collapsed level card. */
@Composable
private fun SkeletonLevelCard() {
    // Size sets both width and height to 80dp, whereas the real collapsed card fixes only its
    // width.
    PNSkeleton(modifier = Modifier.size(80.dp))
}
