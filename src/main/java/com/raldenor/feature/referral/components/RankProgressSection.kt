@file:OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

/*
 * Renders a referral rank card: a circular badge with an animated progress ring, the current rank
 * name, either the next rank or a max-rank marker, a percentage line, and a wrapping row of stats
 * items built by rankStatsItems. RankProgressSection takes every value as a parameter and holds no
 * state of its own. The single isLoading flag swaps the badge, the rank name and any
 * RequirementChip value for shimmer boxes of matching size. RankProgressCircle animates the ring
 * toward the given progress and shortens the name with getRankShortName. getRankColor tints the
 * rank name from the rank's sortOrder.
 */
package com.raldenor.feature.referral.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.modifier.shimmerPlaceholder
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.referral.model.ReferralRank
import com.raldenor.feature.referral.R

import java.math.BigDecimal

/**
 * Rank Progress Section widget.
 *
 * Displays:
 * - Current rank badge + visual progress ring
 * - Rank stats (direct referrals, total network, total earnings)
 * - Progress toward next rank with requirement chips
 * - Shimmer placeholders while isLoading is true
 */
@Composable
fun RankProgressSection(
    currentRank: ReferralRank?,
    nextRank: ReferralRank?,
    progress: Float,
    directReferrals: Int,
    totalReferrals: Int,
    totalEarnings: BigDecimal,
    isLoading: Boolean,
    modifier: Modifier = Modifier,
) {
    // Strokes are read only to give the outer block its accent colour. Every other colour here
    // comes from PNSemanticTheme or LocalPNRedesignColors.
    val strokes = LocalPNRedesignStrokes.current

    PNRedesignBlock(
        modifier = modifier,
        strokeBrush = strokes.accent,
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Header row with rank badge and progress ring
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Rank badge with circular progress
                if (isLoading) {
                    // The placeholder uses the same 100.dp circle as RankProgressCircle below, so
                    // the header keeps its height and alignment when loading ends.
                    Box(
                        modifier = Modifier
                            .size(100.dp)
                            .clip(CircleShape)
                            .shimmerPlaceholder(isLoading = true),
                    )
                } else {
                    // stringResource is a composable call, so the fallback is resolved here rather
                    // than inside the argument expression. A null currentRank shows the newcomer
                    // string in the badge.
                    val newcomerFallback = stringResource(R.string.referral_rank_newcomer)
                    // Progress is passed through without clamping. The ring sweeps 360 × progress
                    // degrees, so 0.25 draws a quarter circle.
                    RankProgressCircle(
                        rankName = currentRank?.displayName ?: newcomerFallback,
                        progress = progress,
                        size = 100.dp,
                    )
                }

                Spacer(modifier = Modifier.width(20.dp))

                // Rank info
                Column(modifier = Modifier.weight(1f)) {
                    // Current rank name
                    if (isLoading) {
                        Box(
                            modifier = Modifier
                                .width(120.dp)
                                .height(24.dp)
                                .clip(RoundedCornerShape(4.dp))
                                .shimmerPlaceholder(isLoading = true),
                        )
                    } else {
                        // The same newcomer fallback applies here for a null rank. getRankColor
                        // then also returns textPrimary, so an unranked user shows the plain text
                        // colour.
                        Text(
                            text = currentRank?.displayName ?: stringResource(R.string.referral_rank_newcomer),
                            style = PNRedesignTypography.number.copy(
                                fontWeight = FontWeight.Bold,
                            ),
                            color = getRankColor(currentRank),
                        )
                    }

                    // The branches below have three outcomes. While loading, nothing is drawn. A
                    // non-null nextRank shows an arrow and the next rank's name. A null nextRank
                    // shows the gold trophy and the max-rank string.
                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))

                    // Next rank indicator
                    if (nextRank != null && !isLoading) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                                contentDescription = "Rank",
                                modifier = Modifier.size(16.dp),
                                tint = PNSemanticTheme.colors.textSecondary,
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
                                text = stringResource(R.string.referral_next_rank, nextRank.displayName),
                                style = PNRedesignTypography.infoNote,
                                color = PNSemanticTheme.colors.textSecondary,
                            )
                        }
                    } else if (!isLoading && nextRank == null) {
                        // The redesign colours are read only in this branch, to tint the trophy
                        // and its label gold.
                        val colors = LocalPNRedesignColors.current
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                imageVector = Icons.Filled.EmojiEvents,
                                contentDescription = "Rank",
                                modifier = Modifier.size(16.dp),
                                tint = colors.xpGold,
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
                                text = stringResource(R.string.referral_max_rank),
                                style = PNRedesignTypography.infoNote,
                                color = colors.xpGold,
                            )
                        }
                    }

                    // Progress percentage
                    if (!isLoading && nextRank != null) {
                        // This line appears only when a next rank exists, so the max-rank state
                        // never shows a percentage.
                        Spacer(modifier = Modifier.height(4.dp))
                        // toInt truncates. A progress of 0.678 becomes 67.8, which prints as "67%
                        // to next rank". Unlike the strings above, this text is a literal rather
                        // than a resource.
                        Text(
                            text = "${(progress * 100).toInt()}% to next rank",
                            style = PNRedesignTypography.hint,
                            color = PNSemanticTheme.colors.textSecondary,
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(20.dp))

            // Stats grid
            Text(
                text = stringResource(R.string.referral_rank_stats),
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary,
            )

            Spacer(modifier = Modifier.height(12.dp))

            // Stats and advancement requirements
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            ) {
                // RankProgressSectionContent runs inside the FlowRow's scope, so whatever it emits wraps onto
                // new lines with gapXSmall spacing on both axes. It gets the same isLoading flag
                // and nextRank as the header.
                with(
                    RankProgressSectionContent(
                        directReferrals = directReferrals,
                        nextRank = nextRank,
                        isLoading = isLoading,
                        totalReferrals = totalReferrals,
                        totalEarnings = totalEarnings,
                    ),
                ) { invoke() }
            }
        }
    }
}

/**
 * Rank progress circle with badge.
 */
@Composable
private fun RankProgressCircle(
    rankName: String,
    progress: Float,
    size: Dp,
    modifier: Modifier = Modifier,
) {
    val colors = LocalPNRedesignColors.current
    // The semantic palette is captured here because the progress arc reads its accent colour
    // inside the Canvas lambda.
    val semantic = PNSemanticTheme.colors

    // Animate progress
    val animatedProgress by animateFloatAsState(
        targetValue = progress,
        animationSpec = tween(durationMillis = 1000),
        label = "rankProgress",
    )

    // Extract native Color outside Canvas lambda.
    // Canvas DrawScope only receives the resolved Color value.
    val backgroundColor = PNSemanticTheme.colors.surfaceHover

    // animatedProgress eases from its previous value to the new target over 1000 ms. A change in
    // progress therefore moves the ring smoothly rather than jumping.
    Box(
        modifier = modifier.size(size),
        contentAlignment = Alignment.Center,
    ) {
        // The Canvas fills the same square as the Box, and the star and short name are centred on
        // top of it.
        Canvas(
            modifier = Modifier.size(size),
        ) {
            // The arc's bounding box shrinks by one full stroke width and is offset by half a
            // stroke, so the stroke's outer edge touches the canvas edge without clipping. At
            // density 2, a 100.dp canvas is 200 px and the stroke is 16 px. The arc box is then
            // 184 px at (8, 8), and its stroke spans 0 to 200 px.
            val strokeWidth = 8.dp.toPx()
            // this.size is the DrawScope size in pixels, not the size parameter in Dp, which the
            // lambda shadows.
            val arcSize = Size(
                this.size.width - strokeWidth,
                this.size.height - strokeWidth,
            )
            // Both arcs start at -90 degrees, which is twelve o'clock, and sweep clockwise. The
            // background is a full circle, and the progress arc is drawn over it in the accent
            // colour with round caps.
            val topLeft = Offset(strokeWidth / 2, strokeWidth / 2)

            // Background arc
            drawArc(
                color = backgroundColor,
                startAngle = -90f,
                sweepAngle = 360f,
                useCenter = false,
                topLeft = topLeft,
                size = arcSize,
                style = Stroke(
                    width = strokeWidth,
                    cap = StrokeCap.Round,
                ),
            )

            // Progress arc
            drawArc(
                color = semantic.accent,
                startAngle = -90f,
                sweepAngle = 360f * animatedProgress,
                useCenter = false,
                topLeft = topLeft,
                size = arcSize,
                style = Stroke(
                    width = strokeWidth,
                    cap = StrokeCap.Round,
                ),
            )
        }

        // Center content
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The gold star is the same for every rank. Only the text under it changes.
            Icon(
                imageVector = Icons.Filled.Star,
                contentDescription = "Rank",
                modifier = Modifier.size(28.dp),
                tint = colors.xpGold,
            )
            // Names longer than six characters are shortened here so they fit inside the ring.
            Text(
                text = rankName.getRankShortName(),
                style = PNRedesignTypography.hint.copy(
                    fontWeight = FontWeight.Bold,
                ),
                color = PNSemanticTheme.colors.textPrimary,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Requirement chip showing current vs required value.
 */
@Composable
internal fun RequirementChip(
    label: String,
    value: String,
    requirement: String?,
    icon: ImageVector,
    isMet: Boolean,
    isLoading: Boolean,
    modifier: Modifier = Modifier,
) {
    val colors = LocalPNRedesignColors.current
    // The chip's icon and value turn to the success colour when isMet is true and stay secondary
    // otherwise. The label always stays secondary.
    val chipColor = if (isMet) {
        colors.success
    } else {
        PNSemanticTheme.colors.textSecondary
    }

    // The chip background is surfaceHover at half opacity, so it stays distinct from the
    // surrounding block.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        color = PNSemanticTheme.colors.surfaceHover.copy(alpha = 0.5f),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = "Rank",
                modifier = Modifier.size(18.dp),
                tint = chipColor,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Column {
                Text(
                    text = label,
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
                // Only the value shimmers while loading. The label stays visible, so the chip
                // keeps its identity during the load.
                if (isLoading) {
                    Box(
                        modifier = Modifier
                            .width(50.dp)
                            .height(16.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .shimmerPlaceholder(isLoading = true),
                    )
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = value,
                            color = chipColor,
                            style = PNRedesignTypography.infoNote.copy(
                                fontWeight = FontWeight.Bold,
                            ),
                        )
                        // With a null requirement the chip shows just the value. Otherwise it
                        // reads, for example, "3 / 5", with the requirement in smaller secondary
                        // text.
                        if (requirement != null) {
                            Text(
                                text = " / $requirement",
                                style = PNRedesignTypography.hint,
                                color = PNSemanticTheme.colors.textSecondary,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Get color based on rank level.
 */
@Composable
private fun getRankColor(rank: ReferralRank?): Color {
    // A null rank is treated like the lowest tier and gets the primary text colour.
    if (rank == null) {
        return PNSemanticTheme.colors.textPrimary
    }
    val colors = LocalPNRedesignColors.current
    // The thresholds are checked from highest to lowest. A sortOrder of 5 or more is gold, 3 to 4
    // is epic, 1 to 2 is rare, and 0 or below is primary text. For example, a sortOrder of 4 fails
    // the first test and matches the second, giving badgeEpic.
    return when {
        rank.sortOrder >= 5 -> colors.xpGold
        rank.sortOrder >= 3 -> colors.badgeEpic
        rank.sortOrder >= 1 -> colors.badgeRare
        else -> PNSemanticTheme.colors.textPrimary
    }
}

/**
 * Get short rank name for display in circle.
 */
private fun String.getRankShortName(): String = if (length > 6) {
    // Take the initial of each word or the first 4 chars
    if (contains(" ")) {
        // "Grand Master Elite" becomes "GME". Splitting on a single space leaves empty pieces
        // between doubled spaces, and firstOrNull turns those into "", so they add nothing.
        split(" ").map { it.firstOrNull() ?: "" }.joinToString("")
    } else {
        // A single long word keeps its first four characters, so "Ambassador" becomes "Amba".
        take(4)
    }
} else {
    // Names of six characters or fewer are returned unchanged, even when they contain spaces.
    this
}
