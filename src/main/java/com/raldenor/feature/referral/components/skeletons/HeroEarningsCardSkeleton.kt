/*
 * Draws a loading placeholder for the hero earnings card: shimmering blocks stand in for the
 * amount, the growth chart and the bottom stats, inside a block outlined with the theme's accent
 * stroke. The zones are stacked with no gap between them, so each zone's own padding sets the
 * spacing. Every PNSkeleton call sets animateShimmer to true and showDarkBackgroundShimmer to
 * false, so all the placeholders shimmer the same way. A second, private composable lays out a
 * smaller stat card in the same style.
 */
package com.raldenor.feature.referral.components.skeletons

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes

/**
 * Skeleton placeholder for [HeroEarningsCard] shown during loading state.
 *
 * Has a three-zone structure (top earnings zone, middle growth timeline,
 * bottom mini stats).
 *
 * @param modifier Modifier for the card
 */
@Composable
fun HeroEarningsCardSkeleton(
    modifier: Modifier = Modifier,
) {
    // Read from the composition local, so the stroke follows whatever strokes the enclosing theme
    // provides.
    val strokes = LocalPNRedesignStrokes.current
    // The accent stroke brush sets this card's outline apart from the plain blocks used by the
    // other skeletons.
    PNRedesignBlock(
        modifier = modifier,
        strokeBrush = strokes.accent,
    ) {
        // spacedBy(0.dp) puts the zones edge to edge; the top zone's 12dp vertical padding and the
        // bottom row's 16dp vertical padding supply the visible gaps.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            // Top Zone: Primary earnings
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // BTC amount skeleton
                PNSkeleton(
                    modifier = Modifier
                        .width(160.dp)
                        .height(36.dp),
                    shape = RoundedCornerShape(6.dp),
                    animateShimmer = true,
                    showDarkBackgroundShimmer = false,
                )
                // Keeps the 36dp amount bar and the 16dp fiat bar visually grouped as one centred
                // value.
                Spacer(modifier = Modifier.height(6.dp))
                // Fiat estimate skeleton
                PNSkeleton(
                    modifier = Modifier
                        .width(120.dp)
                        .height(16.dp),
                    animateShimmer = true,
                    showDarkBackgroundShimmer = false,
                )
            }

            // Middle Zone: LifetimeGrowthChart placeholder
            PNSkeleton(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp)
                    .padding(horizontal = 16.dp),
                shape = RoundedCornerShape(8.dp),
                animateShimmer = true,
                showDarkBackgroundShimmer = false,
            )

            // Bottom Zone: Mini leaderboard + Daily progress
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom,
            ) {
                // Mini leaderboard position
                Column {
                    // Builds two identical placeholder lines, one for each leaderboard entry.
                    repeat(2) { index ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Each line is 20 + 4 + 50 + 4 + 40 = 118dp wide in fixed sizes, so
                            // the left column never grows with the card width.
                            PNSkeleton(
                                modifier = Modifier
                                    .width(20.dp)
                                    .height(10.dp),
                                animateShimmer = true,
                                showDarkBackgroundShimmer = false,
                            )
                            // Fixed 4dp gap between the first and second placeholders of the line.
                            Spacer(modifier = Modifier.width(4.dp))
                            // Middle placeholder, the widest in the line at 50dp.
                            PNSkeleton(
                                modifier = Modifier
                                    .width(50.dp)
                                    .height(10.dp),
                                animateShimmer = true,
                                showDarkBackgroundShimmer = false,
                            )
                            // Same 4dp gap, so the three placeholders are evenly spaced.
                            Spacer(modifier = Modifier.width(4.dp))
                            // Shorter than its neighbours at 8dp tall; the row's CenterVertically
                            // alignment keeps it centred against the 10dp bars.
                            PNSkeleton(
                                modifier = Modifier
                                    .width(40.dp)
                                    .height(8.dp),
                                animateShimmer = true,
                                showDarkBackgroundShimmer = false,
                            )
                        }
                        // The spacer goes only after the first line (index 0), so there is a 4dp
                        // gap between the two lines and none below the second, which keeps the
                        // column flush with the row's bottom alignment.
                        if (index == 0) {
                            Spacer(modifier = Modifier.height(4.dp))
                        }
                    }
                }

                // Daily views + progress
                Column(
                    horizontalAlignment = Alignment.End,
                ) {
                    // Both bars in this column are 72dp wide, so the End alignment lines up their
                    // right and left edges.
                    PNSkeleton(
                        modifier = Modifier
                            .width(72.dp)
                            .height(8.dp),
                        animateShimmer = true,
                        showDarkBackgroundShimmer = false,
                    )
                    // Separates the 8dp label bar from the thin bar below it.
                    Spacer(modifier = Modifier.height(6.dp))
                    // The 1.5dp corner radius is half of the 3dp height, so the ends of this bar
                    // are fully rounded, like a progress track.
                    PNSkeleton(
                        modifier = Modifier
                            .width(72.dp)
                            .height(3.dp),
                        shape = RoundedCornerShape(1.5.dp),
                        animateShimmer = true,
                        showDarkBackgroundShimmer = false,
                    )
                }
            }
        }
    }
}

/**
 * Mini stat card skeleton.
 */
@Composable
private fun MiniCardSkeleton(
    modifier: Modifier = Modifier,
) {
    // Uses the block's default stroke instead of the accent brush used by the hero card.
    PNRedesignBlock(
        modifier = modifier,
    ) {
        // The 12dp padding here is added to the 12dp horizontal padding each placeholder applies
        // inside its own width.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
        ) {
            // Label
            PNSkeleton(
                modifier = Modifier
                    .width(80.dp)
                    .padding(horizontal = 12.dp),
                animateShimmer = true,
                showDarkBackgroundShimmer = false,
            )
            // Padding follows width in each chain below, so an 80dp or 60dp placeholder keeps its
            // outer size, and the 12dp insets come out of that width instead of adding to it.
            Spacer(modifier = Modifier.height(4.dp))
            // Value
            PNSkeleton(
                modifier = Modifier
                    .width(60.dp)
                    .height(16.dp)
                    .padding(horizontal = 12.dp),
                animateShimmer = true,
                showDarkBackgroundShimmer = false,
            )
            // A larger 12dp gap sets the chart placeholder apart from the label and value above
            // it.
            Spacer(modifier = Modifier.height(12.dp))
            // Mini bar chart placeholder
            PNSkeleton(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(32.dp)
                    .padding(horizontal = 12.dp),
                shape = RoundedCornerShape(4.dp),
                animateShimmer = true,
                showDarkBackgroundShimmer = false,
            )
            // A small gap before the trend placeholder, which closes the card.
            Spacer(modifier = Modifier.height(4.dp))
            // Trend text
            PNSkeleton(
                modifier = Modifier
                    .width(100.dp)
                    .padding(horizontal = 12.dp),
                animateShimmer = true,
                showDarkBackgroundShimmer = false,
            )
        }
    }
}
