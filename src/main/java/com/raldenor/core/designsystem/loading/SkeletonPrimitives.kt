/*
 * Builds loading placeholders from one shimmering primitive: SkeletonBox decides from the theme
 * background's luminance whether the theme is dark, picks a base and highlight color to match,
 * fills a clipped shape with the base color and passes both colors to shimmerEffect. Every other
 * composable arranges SkeletonBox calls, directly or through SkeletonCircle, SkeletonStatsRow and
 * SkeletonButton, into rows and columns shaped like text lines, list items, cards, sliders and
 * buttons. The two card composables repeat the same darkness test to choose their backing color.
 * No state is shared; colors are read from MaterialTheme during composition, so a theme change
 * recolors the placeholders when they recompose.
 */
package com.raldenor.core.designsystem.loading

import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.modifier.shimmerEffect

/**
 * A rounded rectangle shimmer placeholder box. Use inside other skeletons
 * or anywhere with [modifier].
 */
@Composable
fun SkeletonBox(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(8.dp),
) {
    // Luminance below 0.5 counts as dark, so a black background (luminance 0) takes the dark pair
    // and a white one (luminance 1) takes the light pair.
    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    val shimmerBase = if (isDark) Color(0xFF4D575B) else Color(0xFFE8E8EC)
    val shimmerHighlight = if (isDark) Color(0xFF617374) else Color(0xFFF5F5F7)
    
    // clip comes before background, so both the fill and the shimmer stay inside the shape; with
    // the order swapped, the fill would paint past the rounded corners.
    Box(
        modifier = modifier
            .clip(shape)
            .background(shimmerBase)
            .shimmerEffect(
                baseColor = shimmerBase,
                highlightColor = shimmerHighlight,
            ),
    )
}

@Composable
fun SkeletonText(
    lines: Int = 1,
    modifier: Modifier = Modifier,
    lineHeight: Dp = 16.dp,
    spacing: Dp = 8.dp,
) {
    // spacedBy puts gaps only between lines, so three 16.dp lines with 8.dp spacing take 3*16 +
    // 2*8 = 64.dp.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(spacing),
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the last line of a multi-line block shrinks to 70% width to suggest a ragged
        // paragraph end; a single line stays full width, and lines of zero or less draws nothing
        // because repeat runs no times.
        repeat(lines) { index ->
            SkeletonBox(
                modifier = Modifier
                    .fillMaxWidth(if (index == lines - 1 && lines > 1) 0.7f else 1f)
                    .height(lineHeight)
            )
        }
    }
}

@Composable
fun SkeletonCircle(
    size: Dp = 48.dp,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, so a size already set in it takes precedence over the
    // size parameter.
    SkeletonBox(
        modifier = modifier.size(size),
        shape = CircleShape,
    )
}

@Composable
fun SkeletonCard(
    modifier: Modifier = Modifier,
) {
    // In dark themes the card backing is a tint at 0.32 alpha, so the background shows through; in
    // light themes it is opaque white.
    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    val cardBackground = if (isDark) Color(0xFF617374).copy(alpha = 0.32f) else Color(0xFFFFFFFF)
    
    // padding comes after clip and background, so the 16.dp insets the content inside the painted
    // card rather than adding space outside it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(cardBackground)
            .padding(16.dp)
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                SkeletonCircle(size = 40.dp)
                // weight(1f) gives this column the width left after the 40.dp circle and the 12.dp
                // gap, so the 0.6 and 0.4 fractions apply to that remainder and not to the whole
                // card.
                Column(
                    modifier = Modifier
                        .weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    SkeletonBox(
                        modifier = Modifier
                            .fillMaxWidth(0.6f)
                            .height(16.dp)
                    )
                    SkeletonBox(
                        modifier = Modifier
                            .fillMaxWidth(0.4f)
                            .height(12.dp)
                    )
                }
            }
            SkeletonBox(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(32.dp)
            )
        }
    }
}

@Composable
fun SkeletonStatsRow(
    modifier: Modifier = Modifier,
) {
    // SpaceEvenly leaves equal gaps around the three columns, including before the first and after
    // the last.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
    ) {
        repeat(3) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                SkeletonBox(
                    modifier = Modifier.size(32.dp),
                    shape = CircleShape,
                )
                // The column arrangement is Top with no spacing, so this Spacer alone separates
                // the icon from the label.
                Spacer(modifier = Modifier.height(8.dp))
                SkeletonBox(
                    modifier = Modifier
                        .width(48.dp)
                        .height(12.dp)
                )
            }
        }
    }
}

@Composable
fun SkeletonListItem(
    modifier: Modifier = Modifier,
    iconSize: Dp = 24.dp,
) {
    // Row height is the larger of iconSize and the text column (14 + 4 + 10 = 28.dp) plus 16.dp of
    // vertical padding; with the default 24.dp icon that is 28 + 16 = 44.dp.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SkeletonCircle(size = iconSize)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            SkeletonBox(
                modifier = Modifier
                    .fillMaxWidth(0.8f)
                    .height(14.dp)
            )
            SkeletonBox(
                modifier = Modifier
                    .fillMaxWidth(0.5f)
                    .height(10.dp)
            )
        }
    }
}

@Composable
fun SkeletonButton(
    modifier: Modifier = Modifier,
    height: Dp = 48.dp,
) {
    SkeletonBox(
        modifier = modifier
            .fillMaxWidth()
            .height(height),
        shape = RoundedCornerShape(12.dp),
    )
}

@Composable
fun SkeletonSliderRow(
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // SpaceBetween pins the label placeholder to the left edge and the value placeholder to
        // the right edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SkeletonBox(modifier = Modifier.width(80.dp).height(14.dp))
            SkeletonBox(modifier = Modifier.width(40.dp).height(14.dp))
        }
        // A 2.dp corner radius is half of the 4.dp height, which gives the track fully rounded
        // ends.
        SkeletonBox(
            modifier = Modifier
                .fillMaxWidth()
                .height(4.dp),
            shape = RoundedCornerShape(2.dp),
        )
    }
}

@Composable
fun SkeletonNodeCard(
    modifier: Modifier = Modifier,
) {
    // This repeats SkeletonCard's backing colors; changing only one of them leaves the two cards
    // mismatched.
    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    val cardBackground = if (isDark) Color(0xFF617374).copy(alpha = 0.32f) else Color(0xFFFFFFFF)
    
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(cardBackground)
            .padding(16.dp)
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SkeletonBox(modifier = Modifier.width(100.dp).height(20.dp))
                // A 12.dp radius is half of the 24.dp height, so this placeholder renders as a
                // pill.
                SkeletonBox(
                    modifier = Modifier.width(60.dp).height(24.dp),
                    shape = RoundedCornerShape(12.dp)
                )
            }
            SkeletonStatsRow()
            // Overrides SkeletonButton's default 48.dp height.
            SkeletonButton(height = 44.dp)
        }
    }
}
