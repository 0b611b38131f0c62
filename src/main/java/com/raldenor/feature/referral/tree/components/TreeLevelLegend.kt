/*
 * Draws the color key for referral tree levels 1 to 21 in several forms, each taking its colors
 * from TreeLevelColors.getColor. TreeLevelLegend is a card whose header asks the caller, through
 * onToggleExpand, to switch between a compact dot strip and a grid grouped by tier. The caller
 * owns isExpanded, so the card changes only when the caller updates that state. highlightedLevel
 * passes down to every swatch and marks the one whose number equals it, while onLevelClick carries
 * a tapped level back up. FloatingTreeLegend, TreeColorGradientBar and TreeLegendStats stand
 * alone: a sliding list, a row of five markers, and a panel of per-level node counts.
 */
package com.raldenor.feature.referral.tree.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.feature.referral.R
import com.raldenor.feature.referral.tree.TreeLevelColors

/**
 * Compact or expanded legend showing tree level colors.
 *
 * Features:
 * - Collapsed: strip of colors for all 21 levels
 * - Expanded: full grid by tier
 */
@Composable
fun TreeLevelLegend(
    isExpanded: Boolean,
    onToggleExpand: () -> Unit,
    highlightedLevel: Int? = null,
    onLevelClick: (Int) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // The shadow is chained onto the caller's modifier, so any size or position the caller sets is
    // applied first and the 16 dp rounded shadow follows it.
    PNRedesignBlock(
        modifier = modifier.shadow(
            elevation = 8.dp,
            shape = RoundedCornerShape(16.dp),
        ),
    ) {
        Column(
            modifier = Modifier
                .padding(12.dp),
        ) {
            // Header
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onToggleExpand() },
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The palette icon is tinted with the level 1 color, so the header takes its
                // accent from the same palette as the swatches below it.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Default.Palette,
                        contentDescription = "Level",
                        modifier = Modifier.size(20.dp),
                        tint = TreeLevelColors.getColor(1),
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = stringResource(R.string.referral_level_colors),
                        style = PNRedesignTypography.blockName,
                        fontWeight = FontWeight.SemiBold,
                    )
                }

                // The chevron shows the action a tap will take: ExpandLess while expanded, meaning
                // tap to collapse, and ExpandMore while collapsed. The whole header row is
                // clickable, not just this icon.
                Icon(
                    imageVector = if (isExpanded) Icons.Default.ExpandLess else Icons.Default.ExpandMore,
                    contentDescription = if (isExpanded) "Collapse" else "Expand",
                    tint = PNSemanticTheme.colors.textSecondary,
                )
            }

            // Content
            AnimatedVisibility(
                visible = isExpanded,
                enter = expandVertically(animationSpec = tween(200)) +
                        fadeIn(animationSpec = tween(200)),
                exit = shrinkVertically(animationSpec = tween(150)) +
                        fadeOut(animationSpec = tween(150)),
            ) {
                // The grid and the strip sit in two AnimatedVisibility blocks with opposite
                // visible flags. On a toggle both animate together: one shrinks and fades out over
                // 150 ms while the other grows in over 200 ms, so for a moment the column holds
                // both.
                ExpandedLegendGrid(
                    highlightedLevel = highlightedLevel,
                    onLevelClick = onLevelClick,
                )
            }

            AnimatedVisibility(
                visible = !isExpanded,
                enter = expandVertically(animationSpec = tween(200)) +
                        fadeIn(animationSpec = tween(200)),
                exit = shrinkVertically(animationSpec = tween(150)) +
                        fadeOut(animationSpec = tween(150)),
            ) {
                // The collapsed form shows all 21 levels as dots, with no tier headings.
                CompactLegendStrip(
                    highlightedLevel = highlightedLevel,
                    onLevelClick = onLevelClick,
                )
            }
        }
    }
}

/**
 * Compact horizontal strip showing color gradient.
 */
@Composable
private fun CompactLegendStrip(
    highlightedLevel: Int?,
    onLevelClick: (Int) -> Unit,
) {
    // The redesign palette supplies textPrimary for the highlight ring and number. The header and
    // the other legends read their text colors from PNSemanticTheme instead.
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        (1..21).forEach { level ->
            val isHighlighted = highlightedLevel == level

            // A highlighted dot grows from 16 to 24 dp, gets a 2 dp ring and shows its number.
            // Every other dot stays bare. For example, highlightedLevel = 7 enlarges and labels
            // only the seventh dot, and null leaves all 21 at 16 dp. The clip comes before
            // clickable, so the touch ripple stays inside the circle.
            Box(
                modifier = Modifier
                    .size(if (isHighlighted) 24.dp else 16.dp)
                    .clip(CircleShape)
                    .background(TreeLevelColors.getColor(level))
                    .then(
                        if (isHighlighted) {
                            // The border is added after the background, so the ring is drawn over
                            // the colored fill's edge rather than outside it.
                            Modifier.border(2.dp, colors.textPrimary, CircleShape)
                        } else Modifier
                    )
                    .clickable { onLevelClick(level) },
                contentAlignment = Alignment.Center,
            ) {
                // Only the highlighted dot shows its number. Every other dot in the strip is
                // identified by its color alone.
                if (isHighlighted) {
                    Text(
                        text = level.toString(),
                        color = colors.textPrimary,
                        fontWeight = FontWeight.Bold,
                        style = PNRedesignTypography.hint,
                    )
                }
            }
        }
    }
}

/**
 * Expanded legend showing all levels grouped by tier.
 */
@Composable
private fun ExpandedLegendGrid(
    highlightedLevel: Int?,
    onLevelClick: (Int) -> Unit,
) {
    // Groups cover 1, 2, 3..5, 6..10 and 11..21, each level exactly once, matching the 1..21 range of the
    // strip. A highlightedLevel outside that range highlights nothing.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Tier 1: level 1
        LegendGroup(
            title = stringResource(R.string.referral_tier_direct),
            levels = listOf(1),
            highlightedLevel = highlightedLevel,
            onLevelClick = onLevelClick,
        )

        // Tier 2: level 2
        LegendGroup(
            title = stringResource(R.string.referral_tier_secondary),
            levels = listOf(2),
            highlightedLevel = highlightedLevel,
            onLevelClick = onLevelClick,
        )

        // Tier 3: levels 3-5
        LegendGroup(
            title = stringResource(R.string.referral_tier_3_5),
            levels = (3..5).toList(),
            highlightedLevel = highlightedLevel,
            onLevelClick = onLevelClick,
        )

        // Tier 4: levels 6-10
        LegendGroup(
            title = stringResource(R.string.referral_tier_6_10),
            levels = (6..10).toList(),
            highlightedLevel = highlightedLevel,
            onLevelClick = onLevelClick,
        )

        // Tier 5: levels 11-21
        LegendGroup(
            title = stringResource(R.string.referral_tier_11_21),
            levels = (11..21).toList(),
            highlightedLevel = highlightedLevel,
            onLevelClick = onLevelClick,
        )
    }
}

/**
 * Shows a tier title in secondary text color above one scrolling row of items. Each item is
 * highlighted when its level equals highlightedLevel, and its click is wrapped so that
 * onLevelClick receives that item's level number.
 */
@Composable
private fun LegendGroup(
    title: String,
    levels: List<Int>,
    highlightedLevel: Int?,
    onLevelClick: (Int) -> Unit,
) {
    Column {
        Text(
            text = title,
            color = PNSemanticTheme.colors.textSecondary,
            style = PNRedesignTypography.hint,
        )
        Spacer(modifier = Modifier.height(4.dp))
        // Each group has its own scroll state. Only a long group such as 11..21 scrolls, and it
        // does so independently of the others.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Items appear in the order of the levels list, so the ascending ranges built in
            // ExpandedLegendGrid give ascending rows.
            levels.forEach { level ->
                LegendItem(
                    level = level,
                    isHighlighted = highlightedLevel == level,
                    onClick = { onLevelClick(level) },
                )
            }
        }
    }
}

/**
 * A highlighted item gets a fill of its level color at 20% alpha, a 1 dp border in that color, and
 * bold text in that color. Otherwise the fill is transparent, the border is zero width and
 * transparent, and the text is normal weight in textPrimary. Padding comes last in the modifier
 * chain, so it is inner spacing and the clickable, tinted area includes it.
 */
@Composable
private fun LegendItem(
    level: Int,
    isHighlighted: Boolean,
    onClick: () -> Unit,
) {
    // The color is looked up once and reused for the swatch, the highlight fill, the border and
    // the text.
    val color = TreeLevelColors.getColor(level)

    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(
                if (isHighlighted) color.copy(alpha = 0.2f)
                else Color.Transparent
            )
            .border(
                if (isHighlighted) 1.dp else 0.dp,
                if (isHighlighted) color else Color.Transparent,
                RoundedCornerShape(8.dp),
            )
            .clickable { onClick() }
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Box(
            modifier = Modifier
                .size(12.dp)
                .clip(CircleShape)
                .background(color),
        )
        Text(
            text = level.toString(),
            color = if (isHighlighted) color else PNSemanticTheme.colors.textPrimary,
            fontWeight = if (isHighlighted) FontWeight.Bold else FontWeight.Normal,
            style = PNRedesignTypography.hint,
        )
    }
}

/**
 * Floating legend overlay.
 */
@Composable
fun FloatingTreeLegend(
    isVisible: Boolean,
    highlightedLevel: Int? = null,
    modifier: Modifier = Modifier,
) {
    // The offset lambda returns the full width, so the panel slides in from one of its own widths
    // to the right and leaves the same way, fading as it moves. The panel has no click handling
    // and only displays levels.
    AnimatedVisibility(
        visible = isVisible,
        modifier = modifier,
        enter = slideInHorizontally(animationSpec = tween(200)) { it } +
                fadeIn(animationSpec = tween(200)),
        exit = slideOutHorizontally(animationSpec = tween(150)) { it } +
                fadeOut(animationSpec = tween(150)),
    ) {
        // The caller's modifier is applied to the AnimatedVisibility above, so this block gets a
        // plain Modifier and moves with the animation.
        PNRedesignBlock(
            modifier = Modifier,
        ) {
            Column(
                modifier = Modifier
                    .padding(12.dp),
            ) {
                Text(
                    text = stringResource(R.string.referral_levels),
                    style = PNRedesignTypography.hint,
                    fontWeight = FontWeight.SemiBold,
                )

                Spacer(modifier = Modifier.height(8.dp))

                // All 21 levels are listed as rows in one column with no scroll modifier, so the
                // panel's height grows with the full list.
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    (1..21).forEach { level ->
                        val isHighlighted = highlightedLevel == level

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 2.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Unlike the compact strip, a highlighted swatch here keeps its 16 dp
                            // size and gets a white 2 dp ring instead. The row's label turns bold
                            // and takes the level color.
                            Box(
                                modifier = Modifier
                                    .size(16.dp)
                                    .clip(CircleShape)
                                    .background(TreeLevelColors.getColor(level))
                                    .then(
                                        if (isHighlighted) {
                                            Modifier.border(2.dp, Color.White, CircleShape)
                                        } else Modifier
                                    ),
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = "Level $level",
                                color = if (isHighlighted) TreeLevelColors.getColor(level)
                                else PNSemanticTheme.colors.textSecondary,
                                fontWeight = if (isHighlighted) FontWeight.Bold else FontWeight.Normal,
                                style = PNRedesignTypography.hint,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Color gradient bar.
 * Interactive: clicking a level emits its number.
 */
@Composable
fun TreeColorGradientBar(
    highlightedLevel: Int? = null,
    onLevelClick: (Int) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // A 24 dp pill on the surfaceHover background holds five round markers for levels 1, 5, 10, 15
    // and 21, spread evenly by SpaceBetween. No color gradient is drawn: each level color appears
    // only as marker text and as the highlight ring.
    val semantic = PNSemanticTheme.colors
    val colors = LocalPNRedesignColors.current
    // The Row fills the whole Box, so the TopStart alignment leaves the markers where the Row's
    // own vertical centering puts them.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(24.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(semantic.surfaceHover),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Marker points: 1, 5, 10, 15, 21
            listOf(1, 5, 10, 15, 21).forEach { level ->
                val isHighlighted = highlightedLevel == level

                // Only the five listed levels can be highlighted. For example, highlightedLevel =
                // 10 grows that marker to 20 dp with a 2 dp ring, while highlightedLevel = 7 marks
                // nothing. The padding comes before size, so the 4 dp gap on each side is outside
                // both the circle and its tap area.
                Box(
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .size(if (isHighlighted) 20.dp else 16.dp)
                        .clip(CircleShape)
                        .background(colors.blockFill)
                        .border(
                            if (isHighlighted) 2.dp else 0.dp,
                            TreeLevelColors.getColor(level),
                            CircleShape,
                        )
                        .clickable { onLevelClick(level) },
                    contentAlignment = Alignment.Center,
                ) {
                    // The number is always shown in its level color on the blockFill background,
                    // so each marker stays readable without a highlight.
                    Text(
                        text = level.toString(),
                        color = TreeLevelColors.getColor(level),
                        fontWeight = FontWeight.Bold,
                        style = PNRedesignTypography.hint,
                    )
                }
            }
        }
    }
}

/**
 * Network stats panel using legend colors, with color markers per level.
 */
@Composable
fun TreeLegendStats(
    totalNodes: Int,
    nodesByLevel: Map<Int, Int>,
    totalEarnings: String,
    modifier: Modifier = Modifier,
) {
    // Shows a title, then a row with the total member count and the earnings, then, if any data is
    // given, one column per level with its count above a small dot.
    val colors = PNSemanticTheme.colors
    PNRedesignBlock(
        modifier = modifier,
    ) {
        Column(
            modifier = Modifier
                .padding(12.dp),
        ) {
            Text(
                text = stringResource(R.string.referral_network_stats),
                style = PNRedesignTypography.blockName,
                fontWeight = FontWeight.SemiBold,
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Total stats
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // The member total takes the level 1 color. The earnings value is shown exactly as
                // the caller formats it, in the theme's success color.
                StatItem(
                    label = stringResource(R.string.referral_total_members),
                    value = totalNodes.toString(),
                    color = TreeLevelColors.getColor(1),
                )
                StatItem(
                    label = stringResource(R.string.referral_total_earnings),
                    value = totalEarnings,
                    color = colors.success,
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Level distribution
            if (nodesByLevel.isNotEmpty()) {
                // The distribution heading and row appear only when nodesByLevel has entries. With
                // an empty map the panel ends after the totals row and the spacer below it.
                Text(
                    text = stringResource(R.string.referral_distribution),
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint,
                )
                Spacer(modifier = Modifier.height(4.dp))

                // Entries are sorted by key, so the columns go up by level whatever the map's own
                // order. For example, {3=4, 1=2} shows 2 and then 4. A level missing from the map
                // gets no column at all rather than a zero, and the row scrolls sideways when the
                // columns are wider than the panel.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // All levels, ordered by level number
                    nodesByLevel.entries
                        .sortedBy { it.key }
                        .forEach { (level, count) ->
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                // The count and the dot under it both use that level's color,
                                // which ties each number to the legend swatches.
                                Text(
                                    text = count.toString(),
                                    color = TreeLevelColors.getColor(level),
                                    fontWeight = FontWeight.Medium,
                                    style = PNRedesignTypography.hint,
                                )
                                Box(
                                    modifier = Modifier
                                        .size(8.dp)
                                        .clip(CircleShape)
                                        .background(TreeLevelColors.getColor(level)),
                                )
                            }
                        }
                }
            }
        }
    }
}

/**
 * Shows a label in secondary text above a bold value in the given color. Both stat entries in
 * TreeLegendStats use it.
 */
@Composable
private fun StatItem(
    label: String,
    value: String,
    color: Color,
) {
    Column {
        Text(
            text = label,
            color = PNSemanticTheme.colors.textSecondary,
            style = PNRedesignTypography.hint,
        )
        Text(
            text = value,
            color = color,
            fontWeight = FontWeight.Bold,
            style = PNRedesignTypography.blockName,
        )
    }
}
