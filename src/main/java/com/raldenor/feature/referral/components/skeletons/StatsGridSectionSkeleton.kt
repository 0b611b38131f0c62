/*
 * Draws a loading placeholder for a stats section: a shimmering title bar above a horizontally
 * scrolling row of five card placeholders. StatsGridSectionSkeleton lays out the title and the
 * row, and StatCardSkeleton fills each card with three shimmer bars of different sizes; nothing
 * reads data or shared state.
 */
package com.raldenor.feature.referral.components.skeletons

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.modifier.shimmerPlaceholder

@Composable
fun StatsGridSectionSkeleton(
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        Box(
            modifier = Modifier
                .width(80.dp)
                .height(20.dp)
                .clip(RoundedCornerShape(4.dp))
                .shimmerPlaceholder()
        )

        Spacer(modifier = Modifier.height(12.dp))

        // Five 80dp cards with 12dp gaps span 5 × 80 + 4 × 12 = 448dp, so the row scrolls on
        // narrower screens; zero content padding keeps the first card flush with the title bar's
        // left edge.
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(horizontal = 0.dp),
        ) {
            // The card count is fixed and does not depend on any loaded data.
            items(5) {
                StatCardSkeleton()
            }
        }
    }
}

@Composable
private fun StatCardSkeleton(
    modifier: Modifier = Modifier,
) {
    PNRedesignBlock(
        modifier = modifier.size(80.dp),
    ) {
        // Clipping comes before shimmerPlaceholder so the shimmer drawn after it stays inside the
        // rounded shape.
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(RoundedCornerShape(4.dp))
                .shimmerPlaceholder()
        )

        Spacer(modifier = Modifier.height(10.dp))

        Box(
            modifier = Modifier
                .width(24.dp)
                .height(20.dp)
                .clip(RoundedCornerShape(2.dp))
                .shimmerPlaceholder()
        )

        Spacer(modifier = Modifier.height(4.dp))

        Box(
            modifier = Modifier
                .width(28.dp)
                .height(11.dp)
                .clip(RoundedCornerShape(2.dp))
                .shimmerPlaceholder()
        )
    }
}
