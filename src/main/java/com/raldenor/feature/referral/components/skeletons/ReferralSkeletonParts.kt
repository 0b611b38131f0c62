package com.raldenor.feature.referral.components.skeletons

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.modifier.shimmerPlaceholder

/**
 * One placeholder shape. A modifier without a height gets a 14dp line. circle overrides shape;
 * showDarkBackgroundShimmer uses light-on-dark colours for placeholders drawn on a dark card.
 */
@Composable
fun PNSkeleton(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(4.dp),
    circle: Boolean = false,
    animateShimmer: Boolean = true,
    showDarkBackgroundShimmer: Boolean = false,
) {
    val base = if (showDarkBackgroundShimmer) Color.White.copy(alpha = 0.12f) else null
    val highlight = if (showDarkBackgroundShimmer) Color.White.copy(alpha = 0.24f) else null
    Box(
        modifier = modifier
            .defaultMinSize(minHeight = 14.dp)
            .clip(if (circle) CircleShape else shape)
            .then(
                if (animateShimmer) {
                    Modifier.shimmerPlaceholder(baseColor = base, highlightColor = highlight)
                } else {
                    Modifier.background(base ?: Color.Gray.copy(alpha = 0.2f))
                },
            ),
    )
}

/** Row of four round action placeholders with a short label under each. */
@Composable
fun QuickActionsBarSkeleton(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
    ) {
        repeat(4) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                PNSkeleton(modifier = Modifier.size(48.dp), circle = true)
                PNSkeleton(modifier = Modifier.padding(top = 6.dp).width(48.dp).height(10.dp))
            }
        }
    }
}

/** Collapsed programme card: a title line and two description lines. */
@Composable
fun CollapsibleProgramSectionSkeleton(modifier: Modifier = Modifier) {
    PNRedesignBlock(modifier = modifier.fillMaxWidth()) {
        PNSkeleton(modifier = Modifier.width(160.dp).height(18.dp))
        PNSkeleton(modifier = Modifier.padding(top = 10.dp).fillMaxWidth().height(12.dp))
        PNSkeleton(modifier = Modifier.padding(top = 6.dp).fillMaxWidth(0.7f).height(12.dp))
    }
}

/** Network stats card: a title line and a row of three value cells. */
@Composable
fun NetworkStatsSectionSkeleton(modifier: Modifier = Modifier) {
    PNRedesignBlock(modifier = modifier.fillMaxWidth()) {
        PNSkeleton(modifier = Modifier.width(120.dp).height(18.dp))
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            repeat(3) {
                PNSkeleton(modifier = Modifier.weight(1f).height(48.dp), shape = RoundedCornerShape(8.dp))
            }
        }
    }
}
