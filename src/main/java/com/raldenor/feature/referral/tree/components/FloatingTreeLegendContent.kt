/*
 * Renders a scrollable legend for tree levels 1 through 21, one row per level with a colored dot,
 * the level number and that level's earnings percentage. Colors and percentages come from
 * TreeLevelColors. The row whose level equals highlightedLevel gets a tinted rounded background in
 * its own color. As a ColumnScope extension it can only be called inside a Column.
 */
package com.raldenor.feature.referral.tree.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.referral.tree.TreeLevelColors

/**
 * A null highlightedLevel, or one outside 1..21, matches no row, so every row stays plain.
 */
@Composable
internal fun ColumnScope.FloatingTreeLegendContent(highlightedLevel: Int?) {
    Column(
        modifier = Modifier
            .padding(8.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The level count is fixed here as 21, inclusive, not read from TreeLevelColors.
        for (level in 1..21) {
            val isHighlighted = highlightedLevel == level
            val color = TreeLevelColors.getColor(level)
            val percentage = TreeLevelColors.getEarningsPercentage(level)
            val rowModifier = Modifier
                .padding(vertical = 2.dp)
                .then(
                    if (isHighlighted) {
                        // Clipping before the background keeps the 20% alpha tint inside the
                        // rounded corners, and the later horizontal padding sits inside that tint;
                        // other rows get the empty Modifier, which then() leaves unchanged.
                        Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(color.copy(alpha = 0.2f))
                            .padding(horizontal = 4.dp)
                    } else Modifier,
                )
            Row(
                modifier = rowModifier,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(color),
                )
                // Fixed widths on both texts keep the columns aligned from row to row.
                Text(
                    text = level.toString(),
                    modifier = Modifier.width(18.dp),
                    color = color,
                    fontWeight = FontWeight.Medium,
                    style = PNRedesignTypography.hint,
                )
                // toInt() drops any fraction, so 2.5 shows as "2%".
                Text(
                    text = "${percentage.toInt()}%",
                    modifier = Modifier.width(24.dp),
                    color = PNSemanticTheme.colors.textSecondary,
                    style = PNRedesignTypography.hint,
                )
            }
        }
    }
}
