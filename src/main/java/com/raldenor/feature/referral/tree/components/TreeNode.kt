/*
 * Compose pieces that draw one referral-tree node from a TreeNodeData in three layouts: a
 * fixed-width card, a compact row and an indented list row. Each layout takes its accent color
 * from TreeLevelColors by node.level and reports taps only through the callbacks it is given.
 * Selection and expansion are never held here; the caller passes them in as booleans and flips
 * them in response to the callbacks. The card and indented layouts share the level badge and
 * status dot composables defined at the bottom.
 */
package com.raldenor.feature.referral.tree.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.haptic.HapticUtils
import com.raldenor.core.designsystem.haptic.hapticClickable
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.referral.tree.NodeStatus
import com.raldenor.feature.referral.tree.TreeLevelColors
import com.raldenor.feature.referral.tree.TreeNodeData

/**
 * Individual node in the referral tree
 */
@Composable
fun TreeNode(
    node: TreeNodeData,
    isSelected: Boolean,
    isExpanded: Boolean,
    onNodeClick: () -> Unit,
    onExpandClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Both colors depend only on the level. The border, earnings, expand row and shadow of the
    // card all follow from these two values.
    val levelColor = TreeLevelColors.getColor(node.level)
    val glowColor = TreeLevelColors.getGlowColor(node.level)

    // When isSelected flips, the shadow depth animates between 2dp and 8dp over 200 ms. If the
    // state flips again mid-animation, the animation retargets from the current value rather than
    // jumping.
    val elevation by animateDpAsState(
        targetValue = if (isSelected) 8.dp else 2.dp,
        animationSpec = tween(200),
        label = "elevation"
    )

    // Only the border color animates. A selected card gets the full level color, and an unselected
    // one gets the same hue at half alpha.
    val borderWidth = 2.dp
    val borderColor by animateColorAsState(
        targetValue = if (isSelected) levelColor else levelColor.copy(alpha = 0.5f),
        animationSpec = tween(200),
        label = "borderColor"
    )

    // The fixed 160dp width keeps every card the same size whatever the nickname length. The
    // shadow uses the same 12dp corner as the inner border, so the glow follows the outline. The
    // whole card is one click target for onNodeClick.
    PNRedesignBlock(
        modifier = modifier
            .width(160.dp)
            .shadow(
                elevation = elevation,
                shape = RoundedCornerShape(12.dp),
                ambientColor = glowColor,
                spotColor = glowColor
            )
            .hapticClickable(onClick = onNodeClick)
    ) {
        // Inner container with border
        Column(
            modifier = Modifier
                .border(
                    width = borderWidth,
                    color = borderColor,
                    shape = RoundedCornerShape(12.dp)
                )
                .padding(12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Level badge and status
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // SpaceBetween puts the badge at the left and the dot at the right edge. A
                // placeholder status draws no dot, which leaves the badge alone in the row.
                LevelBadge(level = node.level)
                StatusIndicator(status = node.status)
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Nickname
            Text(
                text = node.nickname,
                style = PNRedesignTypography.blockName,
                color = PNSemanticTheme.colors.textPrimary,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            Spacer(modifier = Modifier.height(4.dp))

            // Earnings
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The currency sign is its own Text so it can be bold in hint style while the
                // amount uses infoNote. formattedEarnings is shown exactly as supplied, with no
                // formatting here.
                Text(
                    text = "$",
                    style = PNRedesignTypography.hint,
                    color = levelColor,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = node.formattedEarnings,
                    style = PNRedesignTypography.infoNote,
                    color = levelColor,
                    fontWeight = FontWeight.Medium
                )
            }

            // Expand/collapse indicator for nodes with children
            if (node.hasChildren) {
                // This strip exists only for nodes with children. Its own hapticClickable takes
                // taps inside it, so those taps call onExpandClick instead of the card's
                // onNodeClick.
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(levelColor.copy(alpha = 0.1f))
                        .hapticClickable(onClick = onExpandClick)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // The icon and its content description both switch on isExpanded, so screen
                    // readers announce the action the tap will perform.
                    Icon(
                        imageVector = if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                        contentDescription = if (isExpanded) "Collapse" else "Expand",
                        modifier = Modifier.size(16.dp),
                        tint = levelColor
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    // A collapsed node shows its childCount, for example 3 gives "3 referrals"; an
                    // expanded node shows "Hide".
                    Text(
                        text = if (isExpanded) "Hide" else "${node.childCount} referrals",
                        style = PNRedesignTypography.hint,
                        color = levelColor
                    )
                }
            }
        }
    }
}

/**
 * Compact tree node for smaller views
 */
@Composable
fun CompactTreeNode(
    node: TreeNodeData,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Badge text reads its color from LocalPNRedesignColors, while the row background comes from
    // PNSemanticTheme.colors.surface.
    val levelColor = TreeLevelColors.getColor(node.level)
    val colors = LocalPNRedesignColors.current

    // Selection shows as a 0.2-alpha level tint plus a fully opaque 1dp border. Unselected rows
    // get the surface color and a 0.3-alpha border. The clip comes before background so the fill
    // has rounded corners.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(
                if (isSelected) levelColor.copy(alpha = 0.2f)
                else PNSemanticTheme.colors.surface
            )
            .border(
                width = 1.dp,
                color = levelColor.copy(alpha = if (isSelected) 1f else 0.3f),
                shape = RoundedCornerShape(8.dp)
            )
            .hapticClickable(onClick = onClick)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Level indicator
        Box(
            modifier = Modifier
                .size(24.dp)
                .clip(CircleShape)
                .background(levelColor),
            contentAlignment = Alignment.Center
        ) {
            // Unlike LevelBadge, this prints the raw level, so level 0 shows "0" rather than "ME".
            Text(
                text = "${node.level}",
                style = PNRedesignTypography.hint,
                color = colors.textPrimary,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(modifier = Modifier.width(8.dp))

        // Node info
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // No color is passed, so the nickname takes the default text color. Long names are cut
            // to one line with an ellipsis.
            Text(
                text = node.nickname,
                style = PNRedesignTypography.hint,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // In "$${...}" the first $ is literal because a second $ follows it, so "12.50"
            // renders as "$12.50".
            Text(
                text = "$${node.formattedEarnings}",
                style = PNRedesignTypography.hint,
                color = levelColor
            )
        }

        // Child count
        if (node.hasChildren) {
            // With 5 children this shows "+5". It sits after the weighted column, so it stays at
            // the right edge.
            Text(
                text = "+${node.childCount}",
                style = PNRedesignTypography.hint,
                color = levelColor.copy(alpha = 0.7f)
            )
        }
    }
}

/**
 * Level badge showing the node's level
 */
@Composable
fun LevelBadge(
    level: Int,
    modifier: Modifier = Modifier
) {
    // A 28dp filled circle in the level color. Level 0 is labelled "ME", and every other level
    // shows its number.
    val levelColor = TreeLevelColors.getColor(level)
    val colors = LocalPNRedesignColors.current

    Box(
        modifier = modifier
            .size(28.dp)
            .clip(CircleShape)
            .background(levelColor),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = if (level == 0) "ME" else "$level",
            style = PNRedesignTypography.hint,
            color = colors.textPrimary,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Status indicator dot
 */
@Composable
fun StatusIndicator(
    status: NodeStatus,
    modifier: Modifier = Modifier
) {
    // The color is looked up before the placeholder check, even though a placeholder never uses
    // it.
    val statusColor = referralNodeStatusColor(status)

    // Returning before any Box is emitted means a placeholder contributes nothing to the parent
    // layout, not even empty space.
    if (status == NodeStatus.PLACEHOLDER) return

    Box(
        modifier = modifier
            .size(8.dp)
            .clip(CircleShape)
            .background(statusColor)
    )
}

/**
 * Indented tree node for traditional tree view
 */
@Composable
fun IndentedTreeNode(
    node: TreeNodeData,
    isSelected: Boolean,
    isExpanded: Boolean,
    onNodeClick: () -> Unit,
    onExpandClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The indent grows 24dp per level, so level 3 gets 72dp. This padding comes before clip and
    // background, so the selection highlight starts at the indent, not at the screen edge.
    val indentPadding = (node.level * 24).dp
    val levelColor = TreeLevelColors.getColor(node.level)
    // These are captured because the expand IconButton uses a plain onClick. Its haptic feedback
    // is fired by hand through HapticUtils before onExpandClick runs.
    val view = LocalView.current
    val hapticFeedback = LocalHapticFeedback.current

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = indentPadding)
            .clip(RoundedCornerShape(8.dp))
            .background(
                if (isSelected) levelColor.copy(alpha = 0.15f)
                else Color.Transparent
            )
            .hapticClickable(onClick = onNodeClick)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Expand/collapse button
        if (node.hasChildren) {
            // The button sits inside the row's clickable and takes its own taps, so expanding a
            // node does not also select it.
            IconButton(
                onClick = {
                    HapticUtils.performClick(view, hapticFeedback)
                    onExpandClick()
                },
                modifier = Modifier.size(24.dp)
            ) {
                Icon(
                    imageVector = if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                    contentDescription = if (isExpanded) "Collapse" else "Expand",
                    modifier = Modifier.size(18.dp),
                    tint = levelColor
                )
            }
        } else {
            // This 24dp spacer matches the IconButton size, so badges of leaf nodes line up with
            // those of nodes that have children.
            Spacer(modifier = Modifier.width(24.dp))
        }

        // Level indicator
        LevelBadge(level = node.level)

        Spacer(modifier = Modifier.width(12.dp))

        // Node info
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The nickname has no maxLines here, so a long name wraps. A selected row shows it in
            // SemiBold.
            Text(
                text = node.nickname,
                style = PNRedesignTypography.infoNote,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
            )
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = "$${node.formattedEarnings}",
                    style = PNRedesignTypography.hint,
                    color = levelColor
                )
                // The direct count appears only when it is positive. With 2 direct referrals the
                // line reads "$12.50 | 2 direct"; with 0 only the amount is shown.
                if (node.directReferrals > 0) {
                    Text(
                        text = " | ${node.directReferrals} direct",
                        style = PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.textSecondary
                    )
                }
            }
        }

        // Status indicator
        StatusIndicator(status = node.status)
    }
}
