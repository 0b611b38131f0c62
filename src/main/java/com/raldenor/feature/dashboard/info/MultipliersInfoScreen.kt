/*
 * Shows an explanatory screen about earning multipliers, driven by the dashboard view model's
 * state. It combines three bonus flags into one total factor, shows it in a header card, then
 * shows a static formula block. Three cards follow whose highlight tracks the state, then three
 * cards that are always shown as inactive. Each card is drawn by MultiplierDetailCard, which
 * switches tint, title color and trailing label on its isActive flag. Every new state emitted by
 * the view model recomposes the screen, so the total and the cards are recomputed together.
 */
package com.raldenor.feature.dashboard.info

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R
import com.raldenor.core.common.util.formatMultiplier
import com.raldenor.core.designsystem.component.PNInfoPageTemplate
import com.raldenor.core.designsystem.theme.IndigoDark
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.MiningGreen
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.designsystem.theme.StreakFire
import com.raldenor.core.designsystem.theme.XPGold
import com.raldenor.feature.dashboard.DashboardViewModel

@Composable
fun MultipliersInfoScreen(
    onNavigateBack: () -> Unit,
    viewModel: DashboardViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so the totals below update only
    // while the screen is visible.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val colors = LocalPNRedesignColors.current

    // Compute total multiplier (defensive: clamp streak to non-negative)
    val effectiveStreak = state.currentStreak.coerceAtLeast(0)
    // A flag that is off contributes a neutral 1.0. The streak factor comes from state only when
    // hasStreakBonus is true, so a stale streakMultiplier is ignored.
    val streakMult = if (state.hasStreakBonus) state.streakMultiplier else 1.0f
    // The mobile and rank factors are fixed constants rather than values read from state.
    val mobileMult = if (state.hasMobileBonus) 1.1f else 1.0f
    val rankMult = if (state.hasTopRankBonus) 1.05f else 1.0f
    // Worked example: a streak factor of 1.5 with both other bonuses on gives 1.5 × 1.1 × 1.05 =
    // 1.7325 as a Float, and formatMultiplier decides how it is shown. With no bonuses the total
    // is exactly 1.0.
    val totalMult = streakMult * mobileMult * rankMult

    // The template supplies the title, emoji, an IndigoDark-to-cyan header gradient and the back
    // action; the trailing lambda holds the page body.
    PNInfoPageTemplate(
        title = stringResource(R.string.info_multipliers_title),
        emoji = "⚡",
        headerGradient = listOf(IndigoDark, colors.primaryCyan),
        onNavigateBack = onNavigateBack,
    ) {
        // Total multiplier card
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(colors.blockFill)
                .padding(vertical = 24.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = stringResource(R.string.info_multipliers_total),
                    style = PNRedesignTypography.infoNote,
                    color = colors.textNote,
                )
                Spacer(Modifier.height(4.dp))
                // The "x" prefix is added here, so formatMultiplier is expected to return only the
                // number.
                Text(
                    text = "x${formatMultiplier(totalMult)}",
                    style = PNRedesignTypography.number,
                    fontWeight = FontWeight.Bold,
                    color = colors.textPrimary,
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        // Formula
        SectionTitle("🧮 ${stringResource(R.string.info_multipliers_formula_title)}")
        Spacer(Modifier.height(8.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(colors.blockFill.copy(alpha = 0.5f))
                .padding(16.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The formula comes from a fixed string resource and does not reflect totalMult or any
            // flag, so changes to the factors above need a matching text change.
            Text(
                text = stringResource(R.string.info_multipliers_formula),
                style = PNRedesignTypography.infoNote.copy(fontFamily = PNFonts.ui),
                fontWeight = FontWeight.Bold,
                color = PNSemanticTheme.colors.textSecondary,
            )
        }

        Spacer(Modifier.height(20.dp))

        // Active multipliers
        SectionTitle("✅ Active")
        Spacer(Modifier.height(12.dp))

        // When the bonus is active, the detail string receives the formatted streak factor and the
        // clamped streak. That clamped streak is used only in this string, so a negative streak
        // shows as 0. When inactive, a generic description without arguments is used.
        MultiplierDetailCard(
            emoji = "⚡",
            title = stringResource(R.string.info_multipliers_streak),
            description = if (state.hasStreakBonus) stringResource(R.string.info_multipliers_streak_detail, formatMultiplier(state.streakMultiplier), effectiveStreak) else stringResource(R.string.info_multipliers_streak_desc),
            isActive = state.hasStreakBonus,
            activeColor = StreakFire,
        )

        Spacer(Modifier.height(12.dp))

        MultiplierDetailCard(
            emoji = "📱",
            title = stringResource(R.string.info_multipliers_mobile),
            description = stringResource(R.string.info_multipliers_mobile_desc),
            isActive = state.hasMobileBonus,
            activeColor = MiningGreen,
        )

        Spacer(Modifier.height(12.dp))

        MultiplierDetailCard(
            emoji = "🏆",
            title = stringResource(R.string.info_multipliers_rank),
            description = if (state.hasTopRankBonus) stringResource(R.string.info_multipliers_rank_detail, 5, state.topPercent) else stringResource(R.string.info_multipliers_rank_desc, state.topPercent),
            isActive = state.hasTopRankBonus,
            activeColor = XPGold,
        )

        Spacer(Modifier.height(20.dp))

        // Inactive multipliers
        SectionTitle("🔒 ${stringResource(R.string.info_multipliers_inactive_title)}")
        Spacer(Modifier.height(12.dp))

        // These three cards hard-code isActive to false. Their activeColor is therefore never
        // applied, and they always get the muted background, plain title color and a dash.
        MultiplierDetailCard(
            emoji = "👥",
            title = stringResource(R.string.info_multipliers_referral),
            description = stringResource(R.string.info_multipliers_referral_desc),
            isActive = false,
            activeColor = colors.primaryCyan,
        )

        Spacer(Modifier.height(12.dp))

        MultiplierDetailCard(
            emoji = "🌙",
            title = stringResource(R.string.info_multipliers_night),
            description = stringResource(R.string.info_multipliers_night_desc),
            isActive = false,
            activeColor = IndigoDark,
        )

        Spacer(Modifier.height(12.dp))

        MultiplierDetailCard(
            emoji = "💻",
            title = stringResource(R.string.info_multipliers_multidevice),
            description = stringResource(R.string.info_multipliers_multidevice_desc),
            isActive = false,
            activeColor = colors.primaryCyan,
        )
    }
}

/**
 * One multiplier row: emoji, then title and description, then a status label, all styled by
 * isActive.
 */
@Composable
private fun MultiplierDetailCard(
    emoji: String,
    title: String,
    description: String,
    isActive: Boolean,
    activeColor: Color,
) {
    val colors = LocalPNRedesignColors.current
    // Active rows get the bonus color at 12% alpha as their background; inactive rows get the
    // block fill at half alpha. Clip comes before background so the fill follows the rounded
    // corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(
                if (isActive) activeColor.copy(alpha = 0.12f)
                else colors.blockFill.copy(alpha = 0.5f)
            )
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = emoji, style = PNRedesignTypography.number)
        Spacer(Modifier.width(16.dp))
        // weight(1f) gives the text column all remaining width, which pushes the status label to
        // the row's right edge however long the description is.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                style = PNRedesignTypography.blockName,
                fontWeight = FontWeight.Bold,
                color = if (isActive) activeColor else colors.textPrimary,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                text = description,
                style = PNRedesignTypography.hint,
                color = colors.textNote,
            )
        }
        // Active rows show a localized "active" label in the bonus color; inactive rows show a
        // dash in the disabled color.
        Text(
            text = if (isActive) stringResource(R.string.info_multipliers_active) else "—",
            style = PNRedesignTypography.hint,
            fontWeight = FontWeight.Bold,
            color = if (isActive) activeColor else colors.disabledDark,
        )
    }
}
