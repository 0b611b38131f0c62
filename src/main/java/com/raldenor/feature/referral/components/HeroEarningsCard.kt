/*
 * Renders a referral earnings summary: a ring with the share of lifetime earnings that is neither
 * pending nor available, the lifetime total as an animated counter, and two equal-height cards for
 * the pending and withdrawable amounts. HeroEarningsCard works out the ring ratio and passes it to
 * CircularEarningsProgress, which animates it and draws a track arc, a progress arc and a
 * percentage label styled by progressOverlayStyle. MiniEarningsCard formats one bucket amount per
 * card. While isLoading is true, each numeric slot in the card and both mini cards shows a
 * shimmering box of fixed size instead of its value.
 */
package com.raldenor.feature.referral.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.modifier.shimmerPlaceholder
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.referral.R
import java.math.BigDecimal

/**
 * Hero card displaying total lifetime earnings with animated counter.
 *
 * @param totalEarnings Cumulative USDT earned by the user.
 * @param pendingEarnings USDT still pending.
 * @param availableToWithdraw USDT currently claimable by the user.
 * @param isLoading Whether the earnings are currently loading.
 * @param modifier Optional modifier.
 */
@Composable
fun HeroEarningsCard(
    totalEarnings: BigDecimal,
    pendingEarnings: BigDecimal,
    availableToWithdraw: BigDecimal,
    isLoading: Boolean,
    modifier: Modifier = Modifier,
) {
    // Only the accent stroke brush is read here, to outline the outer block; the mini cards use
    // the block's default look.
    val strokes = LocalPNRedesignStrokes.current

    PNRedesignBlock(
        modifier = modifier,
        strokeBrush = strokes.accent,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(PNRedesignSpacing.gapXSmall),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Header
            Text(
                text = stringResource(R.string.referral_hero_total),
                style = PNRedesignTypography.blockName,
                color = PNSemanticTheme.colors.textSecondary,
            )

            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))

            // Share of total earnings that is neither available nor pending
            val withdrawnRatio = remember(totalEarnings, availableToWithdraw, pendingEarnings) {
                // The zero check prevents dividing by zero. A negative total also takes the else
                // branch, so the ring shows 0% for it.
                if (totalEarnings > BigDecimal.ZERO) {
                    // Example: total 100, available 30, pending 20 gives 100 - 30 = 70, then 70 -
                    // 20 = 50 withdrawn, and 50 / 100 = 0.5, drawn as a half ring.
                    val trappedOrWithdrawn = totalEarnings.subtract(availableToWithdraw)
                    val withdrawn = trappedOrWithdrawn.subtract(pendingEarnings)
                    (withdrawn.toFloat() / totalEarnings.toFloat()).coerceIn(0f, 1f)
                } else {
                    // With no positive total there is nothing to take a share of, so the ring
                    // stays empty.
                    0f
                }
            }

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The placeholder is the same 88 dp as the ring, and a 44 dp corner radius (half
                // its side) makes it a circle.
                if (isLoading) {
                    Box(
                        modifier = Modifier
                            .size(88.dp)
                            .clip(RoundedCornerShape(44.dp))
                            .shimmerPlaceholder(true),
                    )
                } else {
                    // The ring only enters composition once loading ends, and animateFloatAsState
                    // starts at its target on first composition. So the first ratio appears
                    // without a sweep, and only later changes animate.
                    CircularEarningsProgress(
                        progress = withdrawnRatio,
                        size = 88.dp,
                    )
                }

                Spacer(modifier = Modifier.width(24.dp))

                Column(horizontalAlignment = Alignment.Start) {
                    // Branch order matters: loading wins over everything, then a negative total
                    // shows a dash. A zero total still reaches the counter and shows zero.
                    if (isLoading) {
                        Box(
                            modifier = Modifier
                                .width(152.dp)
                                .height(48.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .shimmerPlaceholder(true),
                        )
                    } else if (totalEarnings < BigDecimal.ZERO) {
                        // Negative earnings show a placeholder dash
                        Text(
                            text = "—",
                            style = PNRedesignTypography.number.copy(fontWeight = FontWeight.Bold),
                            color = LocalPNRedesignColors.current.textNote,
                            textAlign = TextAlign.Center,
                        )
                    } else {
                        // The counter animates towards totalEarnings over 1500 ms with two
                        // decimals and a " USDT" suffix. It is half a second slower than the
                        // ring's 1000 ms tween.
                        AnimatedEarningsCounter(
                            targetValue = totalEarnings,
                            duration = 1500,
                            style = PNRedesignTypography.number.copy(
                                fontWeight = FontWeight.Bold,
                            ),
                            suffix = " USDT",
                            decimalPlaces = 2,
                        )
                    }

                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))

                    Text(
                        text = stringResource(R.string.referral_hero_lifetime),
                        style = PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.textSecondary,
                    )
                }
            }

            // Dual-Bucket Breakdown Row
            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapMedium))
            // IntrinsicSize.Min sizes the row to the taller card. Together with fillMaxHeight on
            // each card, this gives both cards the same height even when one title wraps further.
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
            ) {
                // Bucket 1: Pending
                MiniEarningsCard(
                    title = stringResource(R.string.referral_hero_pending),
                    value = pendingEarnings,
                    icon = Icons.Default.AccessTime,
                    iconTint = LocalPNRedesignColors.current.warning,
                    isLoading = isLoading,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                )

                // Bucket 2: Available to Withdraw
                MiniEarningsCard(
                    title = stringResource(R.string.referral_hero_available),
                    value = availableToWithdraw,
                    icon = Icons.Default.AccountBalanceWallet,
                    iconTint = LocalPNRedesignColors.current.success,
                    isLoading = isLoading,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                )
            }
        }
    }
}

@Composable
private fun CircularEarningsProgress(
    progress: Float,
    size: Dp,
    modifier: Modifier = Modifier,
) {
    val scheme = LocalPNRedesignColors.current
    val semantic = PNSemanticTheme.colors
    // When progress changes, the arc and the percentage label read this same state, so the number
    // and the sweep move together over 1000 ms.
    val animatedProgress = animateFloatAsState(
        targetValue = progress,
        animationSpec = tween(1000),
        label = "circularProgress"
    )
    
    // The track uses the surface hover color so the unfilled part of the ring stays visible under
    // the accent arc.
    val bgColor = PNSemanticTheme.colors.surfaceHover

    // The percentage truncates instead of rounding: a ratio of 0.999 reads 99%, and only a full
    // 1.0 reads 100%.
    Box(
        modifier = modifier.size(size),
        contentAlignment = Alignment.Center
    ) {
        // Both arcs start at -90 degrees, which is twelve o'clock. The progress arc sweeps
        // clockwise by progress × 360, so 0.25 covers 90 degrees. The round caps extend slightly
        // past each end of the arc.
        Canvas(modifier = Modifier.size(size)) {
            // The stroke is centered on the arc's path, so the arc rectangle is shrunk by one
            // stroke width and shifted by half of one. On an 88 dp canvas with an 8 dp stroke, the
            // arc bounds are 80 dp square at offset 4 dp, and the outer edge of the stroke touches
            // the canvas edge exactly.
            val strokeWidth = 8.dp.toPx()
            val sweepCanvasSize = Size(
                width = this.size.width - strokeWidth,
                height = this.size.height - strokeWidth
            )
            val topLeftOffset = Offset(strokeWidth / 2, strokeWidth / 2)

            // Draw background arc
            drawArc(
                color = bgColor,
                startAngle = -90f,
                sweepAngle = 360f,
                useCenter = false,
                topLeft = topLeftOffset,
                size = sweepCanvasSize,
                style = Stroke(
                    width = strokeWidth,
                    cap = StrokeCap.Round
                )
            )
            
            // Draw progress arc
            drawArc(
                color = semantic.accent,
                startAngle = -90f,
                sweepAngle = animatedProgress.value * 360f,
                useCenter = false,
                topLeft = topLeftOffset,
                size = sweepCanvasSize,
                style = Stroke(
                    width = strokeWidth,
                    cap = StrokeCap.Round
                )
            )
        }
        
        // Inner Text
        Text(
            text = "${(animatedProgress.value * 100).toInt()}%",
            style = progressOverlayStyle(PNRedesignTypography.blockName).copy(
                fontWeight = FontWeight.Bold,
            ),
            color = semantic.textPrimary
        )
    }
}

/**
 * This is a plain function rather than a composable. It returns a copy of the base style with a
 * faint black shadow, 1.5 px down and blurred by 4 px, to lift the label off the arcs behind it.
 */
private fun progressOverlayStyle(
    base: TextStyle,
): TextStyle {
    return base.copy(
        shadow = Shadow(
            color = Color.Black.copy(alpha = 0.18f),
            offset = Offset(0f, 1.5f),
            blurRadius = 4f,
        ),
    )
}

@Composable
private fun MiniEarningsCard(
    title: String,
    value: BigDecimal,
    icon: ImageVector,
    iconTint: Color,
    isLoading: Boolean,
    modifier: Modifier = Modifier,
) {
    // With the pattern "#,##0.00", amounts get grouping separators and always show exactly two
    // decimals. With comma grouping and a point decimal, 1234.5 renders as 1,234.50.
    val formatter = rememberUsDecimalFormat("#,##0.00")
    // No stroke brush is passed here, unlike the outer card, which sets the accent brush.
    PNRedesignBlock(modifier = modifier) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = "Earnings",
                    tint = iconTint,
                    modifier = Modifier.size(14.dp)
                )
                // minLines = 2 reserves two lines for every title, so values in side-by-side cards
                // line up when only one title wraps. weight(1f) gives the title the space left
                // after the 14 dp icon and 4 dp gap.
                Text(
                    text = title,
                    style = PNRedesignTypography.label,
                    color = PNSemanticTheme.colors.textSecondary,
                    minLines = 2,
                    modifier = Modifier.weight(1f)
                )
            }

            // The 64 by 24 dp shimmer box holds the value's place while loading. Because the title
            // row still renders, the card keeps roughly its loaded height.
            if (isLoading) {
                Box(
                    modifier = Modifier
                        .width(64.dp)
                        .height(24.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .shimmerPlaceholder(true)
                )
            } else {
                // maxLines = 1 with an ellipsis cuts off long amounts instead of wrapping, so a
                // large figure cannot make one card taller than its neighbour.
                Text(
                    text = "${formatter.format(value)} USDT",
                    style = PNRedesignTypography.hint.copy(fontWeight = FontWeight.SemiBold),
                    color = PNSemanticTheme.colors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
