/*
 * Draws a loading placeholder for the mini leaderboard: a title bar over a two-by-two grid of
 * small blocks, each holding a row of shimmering shapes. Two nested repeat loops build the grid
 * and pass each cell a position from 1 to 4, and each cell is rendered by the private row
 * composable.
 */
package com.raldenor.feature.referral.components.skeletons

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock

/**
 * Skeleton placeholder for [MiniLeaderboardSection] shown during loading state.
 *
 * Shows 4 skeleton rows arranged in a 2x2 grid with shimmer animation.
 */
@Composable
fun MiniLeaderboardSectionSkeleton(
    modifier: Modifier = Modifier,
) {
    // The outer block frames the whole section; each grid cell below is wrapped in its own block
    // as well.
    PNRedesignBlock(
        modifier = modifier,
    ) {
        // The 16dp padding insets both the title bar and the grid from the outer block's edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
        ) {
            // Section Title
            PNSkeleton(
                modifier = Modifier
                    .width(140.dp)
                    .padding(bottom = 8.dp),
                animateShimmer = true,
                showDarkBackgroundShimmer = false,
            )

            // 2x2 Grid of skeleton rows
            repeat(2) { rowIndex ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // For each cell the position is rowIndex * 2 + colIndex + 1: row 0 gives 1 and
                    // 2, and row 1 gives 3 and 4. Because every cell has weight(1f), the two cells
                    // share the row width equally after the 8dp spacing.
                    repeat(2) { colIndex ->
                        LeaderboardRowSkeleton(
                            position = rowIndex * 2 + colIndex + 1,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Single skeleton row for the mini leaderboard grid.
 */
@Composable
private fun LeaderboardRowSkeleton(
    position: Int,
    modifier: Modifier = Modifier,
) {
    // fillMaxWidth fills the share of the row that the caller's weight modifier assigns.
    PNRedesignBlock(
        modifier = modifier.fillMaxWidth(),
    ) {
        // The fixed content is 20 + 4 + 20 + 4 + 50 + 4 + 40 = 142dp, or 158dp with the 8dp
        // horizontal padding, so a narrower cell squeezes the later placeholders.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Position number placeholder (monospace "#1")
            PNSkeleton(
                modifier = Modifier
                    .width(20.dp)
                    .height(10.dp),
                circle = true,
                animateShimmer = true,
                showDarkBackgroundShimmer = false,
            )

            // Fixed 4dp gaps separate the four placeholders in this row.
            Spacer(modifier = Modifier.width(4.dp))

            // Rank badge circle placeholder
            PNSkeleton(
                modifier = Modifier.size(20.dp),
                circle = true,
                animateShimmer = true,
                showDarkBackgroundShimmer = false,
            )

            // Same 4dp gap between the rank badge circle and the rank name bar.
            Spacer(modifier = Modifier.width(4.dp))

            // Rank name placeholder
            PNSkeleton(
                modifier = Modifier
                    .width(50.dp)
                    .height(10.dp),
                animateShimmer = true,
                showDarkBackgroundShimmer = false,
            )

            // The last gap comes before the shortest bar, which is 8dp tall; CenterVertically
            // centres it against the 10dp and 20dp shapes.
            Spacer(modifier = Modifier.width(4.dp))

            // Referrals placeholder (monospace "127 refs")
            PNSkeleton(
                modifier = Modifier
                    .width(40.dp)
                    .height(8.dp),
                animateShimmer = true,
                showDarkBackgroundShimmer = false,
            )
        }
    }
}
