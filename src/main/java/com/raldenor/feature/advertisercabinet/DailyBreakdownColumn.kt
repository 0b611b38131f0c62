/*
 * Draws a small bar chart of per-day figures inside the caller's column: a bold heading, a
 * fixed-height row of bars and a row of two axis labels. Only the first value of each triple sets
 * a bar's height, and the other two are ignored here. Each height is that value's share of
 * `maxImp`, so bars stay in proportion only when the caller passes a `maxImp` that matches the
 * data.
 */
package com.raldenor.feature.advertisercabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

import java.math.BigDecimal

/**
 * Daily breakdown block of the report dialog: a 66dp-tall row of bars scaled
 * to `maxImp` (min height 3), colored [AdvertiserPalette.accent], with a
 * first-day / last-day axis row beneath.
 */
@Composable
internal fun ColumnScope.DailyBreakdownColumn(
    palette: AdvertiserPalette,
    dailyData: List<Triple<Int, Int, BigDecimal>>,
    maxImp: Int,
) {
    // Heading, bars and labels are stacked left-aligned with one small uniform gap, so they read
    // as a single block.
    Column(
        verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.adv_daily_breakdown),
            color = palette.text,
            style = PNRedesignTypography.infoNote,
            fontWeight = FontWeight.Bold,
        )
        // One bar per day; `weight(1f)` gives each bar an equal share of the
        // row width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(66.dp),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            // A value equal to `maxImp` maps to 50dp, which leaves headroom in the 66dp row. For
            // example, imp 10 with maxImp 40 gives 12.5dp, and imp 0 gives 0, which is raised to
            // 3dp so an empty day still shows a stub.
            dailyData.forEach { (imp, _, _) ->
                // A zero `maxImp` yields NaN/Inf, which falls back to the minimum height.
                val raw = ((imp * 50f) / maxImp)
                val heightDp = if (raw.isNaN() || raw.isInfinite()) 3f else raw.coerceAtLeast(3f)
                // The row's bottom alignment makes every clipped, rounded bar grow upward from a
                // shared baseline.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(heightDp.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(palette.accent),
                )
            }
        }
        // SpaceBetween pins the first label to the left edge and the second to the right edge,
        // however many bars sit above them.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = stringResource(R.string.adv_day_1),
                color = palette.textMuted,
                style = PNRedesignTypography.hint,
            )
            Text(
                text = stringResource(R.string.adv_day_14),
                color = palette.textMuted,
                style = PNRedesignTypography.hint,
            )
        }
    }
}
