/*
 * Renders a 300 dp popup card for one tree node: a shadowed PNRedesignBlock wraps a bordered,
 * padded column, and both take their tint from levelColor at different alphas. The column stacks
 * header, divider, stats grid and additional info, then up to three action buttons. Each button
 * appears only when its callback is non-null and the node meets its condition, so a caller hides
 * an action by passing null. The gap above each button depends on which earlier buttons were
 * rendered.
 */
package com.raldenor.feature.referral.tree.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignOutlinedButton
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.referral.R
import com.raldenor.feature.referral.tree.TreeNodeData

/**
 * Card shown for a selected tree node: header, stats, additional info and
 * the optional actions (view team, write message, sell on auction).
 */
@Composable
internal fun TreeNodePopupContent(
    node: TreeNodeData,
    levelColor: Color,
    earningsPercentage: Float,
    onDismiss: () -> Unit,
    onViewTeam: (() -> Unit)?,
    onWriteMessage: (() -> Unit)?,
    onSellOnAuction: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // Ambient and spot shadow both use levelColor at 30% alpha. The 16 dp corner radius matches
    // the inner border, so the glow follows the same outline.
    PNRedesignBlock(
        modifier
            .width(300.dp)
            .shadow(
                elevation = 16.dp,
                shape = RoundedCornerShape(16.dp),
                ambientColor = levelColor.copy(alpha = 0.3f),
                spotColor = levelColor.copy(alpha = 0.3f),
            )
    ) {
        // The border comes before the padding, so the 2 dp outline sits at the outer edge and the
        // 16 dp padding lies inside it.
        Column(
            modifier = Modifier
                .border(2.dp, levelColor.copy(alpha = 0.65f), RoundedCornerShape(16.dp))
                .padding(16.dp)
        ) {
            // onDismiss reaches only the header; nothing else in this card calls it.
            PopupHeader(node, levelColor, onDismiss)
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 12.dp),
                color = levelColor.copy(alpha = 0.2f),
            )
            // earningsPercentage is used only by the stats grid and is passed through unchanged.
            PopupStatsGrid(node, levelColor, earningsPercentage)
            Spacer(Modifier.height(12.dp))
            PopupAdditionalInfo(node, levelColor)

            // Both conditions must hold: a leaf node, or a null onViewTeam, hides this button and
            // its 16 dp spacer.
            if (node.hasChildren && onViewTeam != null) {
                Spacer(Modifier.height(16.dp))
                Button(
                    onClick = onViewTeam,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = levelColor),
                ) {
                    Icon(
                        Icons.Default.Groups,
                        contentDescription = "Node",
                        modifier = Modifier.size(18.dp),
                    )
                    Spacer(Modifier.width(8.dp))
                    // The label formats node.totalDescendants into the string resource, so a node
                    // with 12 descendants shows that count.
                    Text(stringResource(R.string.referral_view_team, node.totalDescendants))
                }
            }

            // A root node never gets the message button, even when onWriteMessage is supplied.
            if (!node.isRoot && onWriteMessage != null) {
                // Smaller gap when the "view team" button is shown above
                Spacer(Modifier.height(if (node.hasChildren && onViewTeam != null) 8.dp else 16.dp))
                PNRedesignOutlinedButton(
                    stringResource(R.string.referral_write_message),
                    onWriteMessage,
                    Modifier.fillMaxWidth(),
                )
            }

            // Only direct referrals can be sold on auction
            if (!node.isRoot && node.level == 1 && onSellOnAuction != null) {
                // The gap is always 8 dp. If neither earlier button rendered, this button follows
                // the info section with 8 dp rather than the 16 dp the other buttons use.
                Spacer(Modifier.height(8.dp))
                OutlinedButton(
                    onClick = onSellOnAuction,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = PNSemanticTheme.colors.warning),
                    border = BorderStroke(1.dp, PNSemanticTheme.colors.warning.copy(alpha = 0.5f)),
                ) {
                    Text(stringResource(R.string.referral_sell_on_auction))
                }
            }
        }
    }
}
