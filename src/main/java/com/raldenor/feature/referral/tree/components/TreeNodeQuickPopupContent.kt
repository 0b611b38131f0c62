/*
 * Draws one referral-tree node as a bordered card. A single level colour tints both the border and
 * the earnings figure. A top row pairs the level badge with the nickname, and a second row spreads
 * two labelled values to opposite edges. Because it is an extension on ColumnScope, Kotlin only
 * lets it be called inside a Column-style scope.
 */
package com.raldenor.feature.referral.tree.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.referral.R
import com.raldenor.feature.referral.tree.TreeNodeData

/** Content of the node quick-info popup: level, nickname, earnings and direct referrals. */
@Composable
internal fun ColumnScope.TreeNodeQuickPopupContent(
    node: TreeNodeData,
    levelColor: Color,
) {
    // The border comes before the padding in the modifier chain, so the 12dp inset sits inside the
    // outline. The level colour is used at half alpha, which softens the border next to the
    // full-strength earnings text.
    Column(
        modifier =
            Modifier
                .border(1.dp, levelColor.copy(alpha = 0.5f), RoundedCornerShape(12.dp))
                .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            LevelBadge(level = node.level)
            Spacer(Modifier.width(8.dp))
            Text(
                text = node.nickname,
                style = PNRedesignTypography.blockName,
                fontWeight = FontWeight.SemiBold,
            )
        }

        Spacer(Modifier.height(8.dp))

        // fillMaxWidth is what lets SpaceBetween push the two columns to the card's edges. Without
        // it the row only wraps its children and they sit side by side.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Column {
                Text(
                    text = stringResource(R.string.referral_popup_earned),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
                // The first dollar sign is not followed by a name or brace, so Kotlin keeps it as
                // a literal character. A formattedEarnings of "12.50" therefore renders as
                // "$12.50".
                Text(
                    text = "$${node.formattedEarnings}",
                    style = PNRedesignTypography.infoNote,
                    fontWeight = FontWeight.Medium,
                    color = levelColor,
                )
            }
            // End alignment right-aligns the label and count so they line up with the row's right
            // edge.
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = stringResource(R.string.referral_popup_referrals),
                    style = PNRedesignTypography.hint,
                    color = PNSemanticTheme.colors.textSecondary,
                )
                // The count is shown through toString, with no formatting step like the one the
                // earnings value has.
                Text(
                    text = node.directReferrals.toString(),
                    style = PNRedesignTypography.infoNote,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}
