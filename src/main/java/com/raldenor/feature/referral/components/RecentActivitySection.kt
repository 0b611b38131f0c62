/*
 * Renders a card with a recent-activity feed that switches between referral earnings and newly
 * joined referrals. RecentActivitySection holds no state of its own: the caller supplies both
 * lists, the showEarnings flag and the onToggle and onViewAll callbacks, and the two chips only
 * ask the caller to flip the flag. While isLoading is true, shimmer rows take the place of the
 * lists. Otherwise the selected list fades in through AnimatedContent, with each item drawn by
 * EarningRow or ReferralRow, or EmptyActivityPlaceholder when that list is empty. Both row types
 * format timestamps in the device's default zone and color their level marker through
 * TreeLevelColors.
 */
package com.raldenor.feature.referral.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.gamification.PNAvatar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.modifier.shimmerPlaceholder
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.domain.referral.model.ReferralEarning
import com.raldenor.feature.referral.R
import com.raldenor.feature.referral.tree.TreeLevelColors
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Which list shows depends only on showEarnings, so the caller must flip that flag inside onToggle
 * for the chips to have any effect. Both lists are passed on every call even though only one is
 * displayed, so a switch draws the other list straight from what was passed in.
 */
@Composable
fun RecentActivitySection(
    recentEarnings: List<ReferralEarning>,
    recentReferrals: List<RecentReferral>,
    showEarnings: Boolean,
    onToggle: () -> Unit,
    onViewAll: () -> Unit,
    isLoading: Boolean,
    modifier: Modifier = Modifier,
) {
    PNRedesignBlock(
        modifier = modifier,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Filter pill toggle
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                verticalAlignment = Alignment.Top,
            ) {
                // onToggle fires only when the tapped chip is not already selected, so tapping the
                // active chip does nothing. With showEarnings true, tapping this chip is ignored,
                // while tapping the referrals chip calls onToggle once.
                PNRedesignChip(
                    text = stringResource(R.string.referral_filter_earnings),
                    selected = showEarnings,
                    onClick = { if (!showEarnings) onToggle() },
                ) {
                    // The icon has no contentDescription because the chip's text already labels
                    // it.
                    Icon(
                        imageVector = Icons.Default.Star,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                    )
                }
                // Mirror of the earnings chip: it calls onToggle only while showEarnings is true.
                PNRedesignChip(
                    text = stringResource(R.string.referral_filter_new_referrals),
                    selected = !showEarnings,
                    onClick = { if (showEarnings) onToggle() },
                ) {
                    Icon(
                        imageVector = Icons.Default.Person,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                    )
                }
            }

            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))

            // While loading, neither list nor its empty placeholder is composed and
            // AnimatedContent leaves the tree, so the first list shown after loading appears
            // without a crossfade.
            if (isLoading) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                ) {
                    // Always five skeleton rows of 60dp, regardless of how many items the lists
                    // will hold.
                    repeat(5) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(60.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .shimmerPlaceholder(true),
                        )
                    }
                }
            } else {
                // Keyed on showEarnings, so only a flip of that flag triggers the fade; list
                // changes under the same flag recompose in place. The lambda branches on
                // isEarnings rather than showEarnings, so the outgoing list keeps drawing its own
                // content while it fades out.
                AnimatedContent(
                    targetState = showEarnings,
                    transitionSpec = { fadeIn() togetherWith fadeOut() },
                    label = "activityContent",
                ) { isEarnings ->
                    if (isEarnings) {
                        // An empty earnings list shows the placeholder instead of an empty column.
                        if (recentEarnings.isEmpty()) {
                            EmptyActivityPlaceholder(
                                message = "No earnings yet",
                                icon = Icons.Default.Star,
                            )
                        } else {
                            Column(
                                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                            ) {
                                // Every item is composed at once inside a plain Column rather than
                                // a lazy list, in the order the caller gives.
                                recentEarnings.forEach { earning ->
                                    EarningRow(earning = earning)
                                }
                            }
                        }
                    } else {
                        if (recentReferrals.isEmpty()) {
                            EmptyActivityPlaceholder(
                                message = "No recent referrals",
                                icon = Icons.Default.Person,
                            )
                        } else {
                            Column(
                                verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
                            ) {
                                // Same layout as the earnings branch: every referral is composed
                                // at once, in the caller's order.
                                recentReferrals.forEach { referral ->
                                    ReferralRow(referral = referral)
                                }
                            }
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))

            // The View all button is shown in every state, including loading and empty lists, and
            // only forwards to onViewAll.
            PNRedesignButton(
                text = stringResource(R.string.referral_view_all),
                onClick = onViewAll,
                modifier = Modifier.align(Alignment.CenterHorizontally),
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
            )
        }
    }
}

/**
 * Card for a single earning: level badge, description with time, and the credited amount.
 */
@Composable
private fun EarningRow(earning: ReferralEarning, modifier: Modifier = Modifier) {
    // The pattern groups thousands and keeps two decimals, so an amount of 1234.5 is shown as
    // "+1,234.50" and 0.1 as "+0.10".
    val decimalFormat = rememberUsDecimalFormat("#,##0.00")
    // Kept by remember with no key, so each row builds the formatter once. The attached default
    // zone lets it resolve month, day and hour from a timestamp that has no zone of its own. The
    // output is a month abbreviation, a two-digit day and a 24-hour time.
    val timeFormatter = remember {
        DateTimeFormatter.ofPattern("MMM dd, HH:mm")
            .withZone(ZoneId.systemDefault())
    }
    // The color is recomputed only when the level changes. The badge draws it at 20% alpha as the
    // background and at full strength for the text, so level 3 reads "L3".
    val levelColor = remember(earning.level) { TreeLevelColors.getColor(earning.level) }

    PNRedesignBlock(
        modifier = modifier.fillMaxWidth(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Level badge
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(levelColor.copy(alpha = 0.2f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "L${earning.level}",
                    color = levelColor,
                    style = PNRedesignTypography.hint.copy(fontWeight = FontWeight.Bold),
                )
            }

            Spacer(modifier = Modifier.width(12.dp))

            // Description & time
            Column(modifier = Modifier.weight(1f)) {
                // A null description falls back to a fixed label. The weighted column takes only
                // the space the amount column leaves, and one line with an ellipsis keeps long
                // text from pushing the amount out.
                Text(
                    text = earning.description ?: "Referral commission",
                    color = PNSemanticTheme.colors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = PNRedesignTypography.infoNote,
                )
                Text(
                    text = timeFormatter.format(earning.createdAt),
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint,
                )
            }

            // Amount
            Column(horizontalAlignment = Alignment.End) {
                // The amount is always prefixed with "+" and drawn in the success color; the unit
                // label below it is a fixed string.
                Text(
                    text = "+${decimalFormat.format(earning.amount)}",
                    color = LocalPNRedesignColors.current.success,
                    style = PNRedesignTypography.infoNote.copy(fontWeight = FontWeight.Bold),
                )
                Text(
                    text = "PNODE",
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint,
                )
            }
        }
    }
}

/**
 * Card for one newly joined referral: avatar, name with join time, and a level chip on the right.
 */
@Composable
private fun ReferralRow(referral: RecentReferral, modifier: Modifier = Modifier) {
    // Same formatter setup as EarningRow, applied here to joinedAt.
    val timeFormatter = remember {
        DateTimeFormatter.ofPattern("MMM dd, HH:mm")
            .withZone(ZoneId.systemDefault())
    }
    // The chip background uses this color at 10% alpha, half the strength of the earning badge.
    val levelColor = remember(referral.level) { TreeLevelColors.getColor(referral.level) }

    PNRedesignBlock(
        modifier = modifier.fillMaxWidth(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The level badge is off here because the level is already shown by the chip at the end
            // of the row.
            PNAvatar(
                avatarUrl = referral.avatarUrl,
                displayName = referral.username,
                level = referral.level,
                size = 40.dp,
                showLevelBadge = false,
            )

            Spacer(modifier = Modifier.width(12.dp))

            Column(modifier = Modifier.weight(1f)) {
                // Only this text falls back to "Anonymous"; PNAvatar above receives the raw
                // username, which may be null.
                Text(
                    text = referral.username ?: "Anonymous",
                    color = PNSemanticTheme.colors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = PNRedesignTypography.infoNote,
                )
                Text(
                    text = timeFormatter.format(referral.joinedAt),
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint,
                )
            }

            // Level chip
            Box(
                modifier = Modifier
                    .background(levelColor.copy(alpha = 0.1f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                contentAlignment = Alignment.Center,
            ) {
                // For level 2 this reads "Level 2", spelling out what the earning badge shortens
                // to "L2".
                Text(
                    text = "Level ${referral.level}",
                    color = levelColor,
                    style = PNRedesignTypography.hint.copy(fontWeight = FontWeight.Medium),
                )
            }
        }
    }
}

/**
 * Centered icon and message shown when the selected list is empty. Both are drawn in the secondary
 * text color at half alpha, so they read as muted.
 */
@Composable
private fun EmptyActivityPlaceholder(
    message: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = PNRedesignSpacing.gapLarge),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The contentDescription is "Activity" for both lists, whatever icon is passed.
        Icon(
            imageVector = icon,
            contentDescription = "Activity",
            modifier = Modifier.size(48.dp),
            tint = PNSemanticTheme.colors.textSecondary.copy(alpha = 0.5f),
        )
        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
        Text(
            text = message,
            color = PNSemanticTheme.colors.textSecondary.copy(alpha = 0.5f),
            style = PNRedesignTypography.infoNote,
        )
    }
}
