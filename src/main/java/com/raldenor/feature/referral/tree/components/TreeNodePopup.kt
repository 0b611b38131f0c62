/*
 * Renders two popups for a referral-tree node: a detailed info card with stats and optional action
 * buttons, and a compact quick-info chip placed at an anchor offset. TreeNodePopup looks up the
 * node's level color and earnings percentage once from TreeLevelColors and passes them to the
 * header, stats-grid and additional-info sections, so every section uses the same accent. Whether
 * each popup is composed depends on isVisible inside AnimatedVisibility. Dismissal only calls
 * onDismiss, so the popup stays shown until the caller sets isVisible to false.
 */
package com.raldenor.feature.referral.tree.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.referral.tree.TreeLevelColors
import com.raldenor.feature.referral.tree.TreeNodeData

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.roundToInt

/**
 * Info popup that appears when a tree node is clicked.
 * Shows detailed node information with level-specific styling.
 */
@Composable
fun TreeNodePopup(
    node: TreeNodeData,
    isVisible: Boolean,
    onDismiss: () -> Unit,
    onViewTeam: (() -> Unit)? = null,
    onWriteMessage: (() -> Unit)? = null,
    onSellOnAuction: (() -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Both values are derived from node.level alone and computed once per recomposition, so the
    // header, the stat cards and the View Team button all share one color.
    val levelColor = TreeLevelColors.getColor(node.level)
    val earningsPercentage = TreeLevelColors.getEarningsPercentage(node.level)

    // isVisible decides whether the Popup is in the composition at all; the enter spec is a 200 ms
    // fade plus scale from zero, and the exit spec is a shorter 150 ms fade plus scale to zero.
    AnimatedVisibility(
        visible = isVisible,
        enter = fadeIn(tween(200)) + scaleIn(
            animationSpec = tween(200),
            initialScale = 0f
        ),
        exit = fadeOut(tween(150)) + scaleOut(
            animationSpec = tween(150),
            targetScale = 0f
        )
    ) {
        // A back press, a tap outside and the header's close button all route to the same
        // onDismiss. Setting focusable to true lets the popup receive the back press.
        Popup(
            onDismissRequest = onDismiss,
            properties = PopupProperties(
                focusable = true,
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            )
        ) {
            // The caller's modifier styles only this outer block. The three sections always appear
            // in this order, with 12 dp gaps between them.
            PNRedesignBlock(modifier = modifier) {
                PopupHeader(node, levelColor, onDismiss)
                Spacer(modifier = Modifier.height(12.dp))
                PopupStatsGrid(node, levelColor, earningsPercentage)
                Spacer(modifier = Modifier.height(12.dp))
                PopupAdditionalInfo(node, levelColor)
                // Each action button is shown only when its callback is non-null, so passing null
                // hides it. Only the View Team label is tinted with the level color.
                onViewTeam?.let {
                    TextButton(onClick = it) {
                        Text(text = "View Team", color = levelColor)
                    }
                }
                onWriteMessage?.let {
                    TextButton(onClick = it) {
                        Text(text = "Write Message")
                    }
                }
                onSellOnAuction?.let {
                    TextButton(onClick = it) {
                        Text(text = "Sell on Auction")
                    }
                }
            }
        }
    }
}

/**
 * Lays out an avatar, the name and level, and a close button in one row. A root node gets a person
 * icon in its avatar. Any other node shows the first two characters of its nickname in upper case,
 * so "maria" gives "MA", "x" gives "X" and an empty nickname leaves the colored circle blank.
 */
@Composable
internal fun PopupHeader(
    node: TreeNodeData,
    levelColor: Color,
    onDismiss: () -> Unit
) {
    val pn = LocalPNRedesignColors.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Level avatar
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .background(levelColor),
            contentAlignment = Alignment.Center
        ) {
            if (node.isRoot) {
                Icon(
                    Icons.Default.Person,
                    contentDescription = "Node",
                    modifier = Modifier.size(24.dp),
                    tint = pn.textPrimary
                )
            } else {
                Text(
                    text = node.nickname.take(2).uppercase(),
                    style = PNRedesignTypography.blockName,
                    color = pn.textPrimary,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        Spacer(modifier = Modifier.width(12.dp))

        // weight(1f) gives the name column all width left over after the avatar and the fixed 48
        // dp button, which keeps the close button at the right edge even for long nicknames.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = node.nickname,
                style = PNRedesignTypography.blockName,
                fontWeight = FontWeight.SemiBold
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                LevelBadge(level = node.level, modifier = Modifier.size(20.dp))
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = TreeLevelColors.getLevelName(node.level),
                    style = PNRedesignTypography.hint,
                    color = levelColor
                )
            }
        }

        // Minimum 48dp touch target for dismiss button
        IconButton(
            onClick = onDismiss,
            modifier = Modifier.size(48.dp)
        ) {
            Icon(
                Icons.Default.Close,
                contentDescription = "Close",
                tint = PNSemanticTheme.colors.textSecondary
            )
        }
    }
}

/**
 * Builds a 2×2 grid. The top row shows the direct and team counts in the level color; the bottom
 * row shows earnings in the theme's success color and commission in its warning color. toInt()
 * drops the fraction of the percentage toward zero, so 7.9 shows as "7%".
 */
@Composable
internal fun PopupStatsGrid(
    node: TreeNodeData,
    levelColor: Color,
    earningsPercentage: Float
) {
    // The theme colors are read here once and handed to the cards, rather than each card reading
    // them itself.
    val success = PNSemanticTheme.colors.success
    val warning = PNSemanticTheme.colors.warning
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both cards in a row carry weight(1f), so each gets half the row width after the 8 dp
            // gap.
            StatCard(
                icon = Icons.Default.PersonAdd,
                label = "Direct",
                value = node.directReferrals.toString(),
                color = levelColor,
                modifier = Modifier.weight(1f)
            )

            StatCard(
                icon = Icons.Default.Groups,
                label = "Team",
                value = node.totalTeamSize.toString(),
                color = levelColor,
                modifier = Modifier.weight(1f)
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The first dollar sign is a literal character and the second starts the template, so
            // a formattedEarnings of "12.50" is shown as "$12.50".
            StatCard(
                icon = Icons.Default.AttachMoney,
                label = "Total Earned",
                value = "$${node.formattedEarnings}",
                color = success,
                modifier = Modifier.weight(1f)
            )

            StatCard(
                icon = Icons.Default.Percent,
                label = "Commission",
                value = "${earningsPercentage.toInt()}%",
                color = warning,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * Draws one stat tile: an icon, a bold value and a secondary-colored label stacked and centered.
 * The icon and the value share the passed color, while the label always uses the theme's secondary
 * text color.
 */
@Composable
private fun StatCard(
    icon: ImageVector,
    label: String,
    value: String,
    color: Color,
    modifier: Modifier = Modifier
) {
    PNRedesignBlock(
        modifier = modifier
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                icon,
                contentDescription = "Node",
                modifier = Modifier.size(20.dp),
                tint = color
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = value,
                style = PNRedesignTypography.blockName,
                color = color,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = label,
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary
            )
        }
    }
}

/**
 * Lists extra node details as label/value rows. The status row is always shown; the joined,
 * last-active and monthly rows appear only when their data exists or is positive.
 */
@Composable
internal fun PopupAdditionalInfo(
    node: TreeNodeData,
    levelColor: Color
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Status
        InfoRow(
            icon = Icons.Default.Circle,
            label = "Status",
            value = node.status.name.lowercase().replaceFirstChar { it.uppercase() },
            valueColor = referralNodeStatusColor(node.status)
        )

        // Joined date
        node.joinedAt?.let { joinedAt ->
            val formatter = DateTimeFormatter.ofPattern("MMM dd, yyyy")
                .withZone(ZoneId.systemDefault())
            // The formatter uses the device's time zone, so the shown day can differ from the day
            // in another zone. The join date includes the year.
            InfoRow(
                icon = Icons.Default.CalendarToday,
                label = "Joined",
                value = formatter.format(joinedAt),
                valueColor = PNSemanticTheme.colors.textPrimary
            )
        }

        // Last active
        node.lastActiveAt?.let { lastActive ->
            val formatter = DateTimeFormatter.ofPattern("MMM dd, HH:mm")
                .withZone(ZoneId.systemDefault())
            // This pattern shows month, day and 24-hour time without a year, and it uses the same
            // device time zone as the joined row.
            InfoRow(
                icon = Icons.Default.AccessTime,
                label = "Last Active",
                value = formatter.format(lastActive),
                valueColor = PNSemanticTheme.colors.textSecondary
            )
        }

        // Monthly earnings
        if (node.monthlyEarnings > BigDecimal.ZERO) {
            // setScale(2, HALF_UP) always prints two decimals: 3.455 becomes 3.46, 3.454 becomes
            // 3.45, and 10 becomes 10.00.
            InfoRow(
                icon = Icons.AutoMirrored.Filled.TrendingUp,
                label = "This Month",
                value = "$${node.monthlyEarnings.setScale(2, RoundingMode.HALF_UP)}",
                valueColor = levelColor
            )
        }
    }
}

/**
 * SpaceBetween keeps the icon and label together at the left edge and pushes the value to the
 * right edge, which lines up values across stacked rows.
 */
@Composable
private fun InfoRow(
    icon: ImageVector,
    label: String,
    value: String,
    valueColor: Color
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                icon,
                contentDescription = "Node",
                modifier = Modifier.size(16.dp),
                tint = PNSemanticTheme.colors.textSecondary
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = label,
                style = PNRedesignTypography.hint,
                color = PNSemanticTheme.colors.textSecondary
            )
        }
        Text(
            text = value,
            style = PNRedesignTypography.infoNote,
            color = valueColor,
            fontWeight = FontWeight.Medium
        )
    }
}

/** Simplified quick-info popup for tap interactions */
@Composable
fun TreeNodeQuickPopup(
    node: TreeNodeData,
    isVisible: Boolean,
    anchorOffset: Offset,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the level color is needed here, because this variant shows no commission figure.
    val levelColor = TreeLevelColors.getColor(node.level)

    // The fades here are shorter than the detail popup's (150 ms in, 100 ms out), and there is no
    // scale effect.
    AnimatedVisibility(
        visible = isVisible,
        enter = fadeIn(tween(150)),
        exit = fadeOut(tween(100))
    ) {
        // The anchor's float pixel coordinates are rounded to the nearest integer, so (12.6, 40.4)
        // places the popup at (13, 40). Only a tap outside is configured to dismiss it, and there
        // is no close button.
        Popup(
            offset = IntOffset(anchorOffset.x.roundToInt(), anchorOffset.y.roundToInt()),
            onDismissRequest = onDismiss,
            properties = PopupProperties(
                dismissOnClickOutside = true
            )
        ) {
            PNRedesignBlock(modifier = modifier) {
                Row(
                    modifier = Modifier.padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The badge and the two text lines repeat the header's level styling on a
                    // smaller scale, with no stats or actions.
                    LevelBadge(level = node.level, modifier = Modifier.size(20.dp))
                    Spacer(modifier = Modifier.width(8.dp))
                    Column {
                        Text(
                            text = node.nickname,
                            style = PNRedesignTypography.blockName,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            text = TreeLevelColors.getLevelName(node.level),
                            style = PNRedesignTypography.hint,
                            color = levelColor
                        )
                    }
                }
            }
        }
    }
}
