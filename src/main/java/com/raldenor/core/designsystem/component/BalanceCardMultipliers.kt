/*
 * Builds a centered row of bonus chips for a balance card, one chip per enabled bonus flag, in
 * fixed order: streak, mobile, then top rank. ActiveMultipliersRow picks which chips appear and
 * gives each a label from string resources, a tint and the theme flag. MultiplierChip turns that
 * tint into a translucent pill background and a label color that stays legible on light themes.
 */
package com.raldenor.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldenor.core.common.R
import com.raldenor.core.common.util.formatMultiplier
import com.raldenor.core.designsystem.theme.XPGold

import kotlin.ranges.coerceIn

@Composable
internal fun ActiveMultipliersRow(
    hasStreakBonus: Boolean,
    streakMultiplier: Float,
    hasMobileBonus: Boolean,
    hasTopRankBonus: Boolean,
    topPercent: Int,
    isDarkTheme: Boolean,
    secondaryColor: Color,
    primaryColor: Color,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        if (hasStreakBonus) {
            // The multiplier is passed through formatMultiplier first, so the string resource gets
            // formatted text rather than the raw Float.
            MultiplierChip(
                emoji = "\u26A1",
                label = stringResource(R.string.balance_streak_bonus, formatMultiplier(streakMultiplier)),
                color = secondaryColor,
                isDarkTheme = isDarkTheme,
            )
            // This 8dp gap is added whenever the streak chip shows, whether or not a later chip
            // follows it.
            Spacer(modifier = Modifier.width(8.dp))
        }
        if (hasMobileBonus) {
            MultiplierChip(
                emoji = "\uD83D\uDCF1",
                label = stringResource(R.string.balance_mobile_bonus),
                color = primaryColor,
                isDarkTheme = isDarkTheme,
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        // The top rank chip uses XPGold rather than the caller's colors and, being last, adds no
        // gap after it.
        if (hasTopRankBonus) {
            MultiplierChip(
                emoji = "\uD83C\uDFC6",
                label = stringResource(R.string.balance_top_rank_bonus, topPercent),
                color = XPGold,
                isDarkTheme = isDarkTheme,
            )
        }
    }
}

@Composable
private fun MultiplierChip(
    emoji: String,
    label: String,
    color: Color,
    isDarkTheme: Boolean,
) {
    // On a light theme, darken bright colors so the label stays readable
    val textColor = if (!isDarkTheme && color.luminance() > 0.35f) {
        // Each channel is scaled to 40%, so a tint of red 1.0, green 0.8, blue 0.2 becomes 0.4,
        // 0.32, 0.08, with alpha left at Color's default of fully opaque.
        Color(
            red = (color.red * 0.4f).coerceIn(0f, 1f),
            green = (color.green * 0.4f).coerceIn(0f, 1f),
            blue = (color.blue * 0.4f).coerceIn(0f, 1f),
        )
    } else {
        color
    }
    // The background is the tint at 15% opacity on dark themes and 12% on light ones. It is
    // clipped to 20dp rounded corners before padding is applied, so the padding sits inside the
    // fill.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(color.copy(alpha = if (isDarkTheme) 0.15f else 0.12f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(text = emoji)
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = label,
            color = textColor,
            style = MaterialTheme.typography.labelSmall.copy(
                fontWeight = FontWeight.Medium,
            ),
        )
    }
}
