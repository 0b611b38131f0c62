/*
 * Reads dashboard state from the view model and lays out a comparison of the user's daily PNODE
 * earnings against the network average inside the info page template. The top-level composable
 * does all the arithmetic: it scales the two earnings figures into bar fractions, picks the better
 * or below verdict, and derives hourly and weekly figures. It then passes preformatted strings,
 * fractions and flags to three private composables that only draw. The distribution chart and tips
 * come from fixed resources, not from state.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNInfoPageTemplate
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.GradientGreenCyan
import com.raldenor.core.designsystem.theme.MiningGreen
import com.raldenor.core.designsystem.theme.MiningGreenGlow
import com.raldenor.feature.dashboard.DashboardViewModel
import java.util.Locale

/**
 * vs Network Info Screen — detailed comparison with network average.
 *
 * Shows your daily PNODE earnings vs network average,
 * percentage comparison, detailed breakdown, and earning tips.
 */
@Composable
fun VsNetworkInfoScreen(
    onNavigateBack: () -> Unit,
    viewModel: DashboardViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and each
    // new state triggers recomposition of everything below.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Both bars are scaled against the larger of the two earnings, so the bigger one fills its
    // track; the 1.0 floor prevents division by zero. Example: user 3.0 and average 6.0 give max
    // 6.0, so the user bar is 0.5 and the average bar is 1.0. With both at 0.4 the max is 1.0, so
    // each bar is only 0.4 full.
    val maxValue = maxOf(state.userDailyEarnings, state.avgDailyEarnings, 1.0)
    // coerceIn keeps the fraction in 0..1, the range fillMaxWidth expects, so negative earnings
    // draw an empty bar.
    val userProgress = (state.userDailyEarnings / maxValue).coerceIn(0.0, 1.0).toFloat()
    val avgProgress = (state.avgDailyEarnings / maxValue).coerceIn(0.0, 1.0).toFloat()

    // The template supplies the header, emoji, gradient and back action, and the trailing lambda
    // is the scrollable body content.
    PNInfoPageTemplate(
        title = stringResource(R.string.info_vs_title),
        emoji = "\uD83D\uDE80", // 🚀
        gradient = GradientGreenCyan,
        onBack = onNavigateBack
    ) {
        // User earnings card
        InfoStatCard(
            label = stringResource(R.string.info_vs_your_earnings),
            value = "%.2f PNODE".format(Locale.US, state.userDailyEarnings),
            valueColor = MiningGreen
        )

        Spacer(Modifier.height(12.dp))

        // Network average card
        InfoStatCard(
            label = stringResource(R.string.info_vs_avg_earnings),
            value = "%.2f PNODE".format(Locale.US, state.avgDailyEarnings),
            valueColor = LocalPNRedesignColors.current.textNote
        )

        Spacer(Modifier.height(20.dp))

        // Comparison visualization
        SectionTitle("${stringResource(R.string.info_vs_comparison)}")
        Spacer(Modifier.height(12.dp))

        // Your bar
        ComparisonBar(
            label = stringResource(R.string.info_vs_you),
            value = "%.1f".format(Locale.US, state.userDailyEarnings),
            progress = userProgress,
            isHighlighted = true
        )

        Spacer(Modifier.height(12.dp))

        // Network average bar
        ComparisonBar(
            label = stringResource(R.string.info_vs_avg),
            value = "%.1f".format(Locale.US, state.avgDailyEarnings),
            progress = avgProgress,
            isHighlighted = false
        )

        Spacer(Modifier.height(20.dp))

        // Percentage result
        val isBetter = state.vsNetworkPercent > 100
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(
                    if (isBetter) MiningGreenGlow
                    else LocalPNRedesignColors.current.error.copy(alpha = 0.12f)
                )
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // The string resources take the distance from 100 as their format argument, so the
            // number shown is always a non-negative gap, never the raw percent.
            val resultText = if (isBetter) {
                stringResource(R.string.info_vs_result_better, state.vsNetworkPercent - 100)
            } else {
                stringResource(R.string.info_vs_result_below, 100 - state.vsNetworkPercent)
            }
            // Text colour and box background both follow isBetter, so the green or error styling
            // stays consistent with the message.
            val resultColor = if (isBetter) MiningGreen else LocalPNRedesignColors.current.error
            Text(
                text = resultText,
                color = resultColor,
                fontWeight = FontWeight.Bold,
                style = PNRedesignTypography.blockName
            )
        }

        Spacer(Modifier.height(20.dp))

        // Detailed breakdown
        SectionTitle("\uD83D\uDD0D ${stringResource(R.string.info_vs_detailed_title)}")
        Spacer(Modifier.height(12.dp))

        // Calculate hourly/weekly projections
        val hourlyUser = state.hourlyEarningRate
        // The average hourly figure is derived as daily divided by 24, and a non-positive average
        // shows 0.0. Example: 4.8 daily gives 0.200. The user's hourly figure is taken directly
        // from hourlyEarningRate instead.
        val hourlyAvg = if (state.avgDailyEarnings > 0) state.avgDailyEarnings / 24.0 else 0.0
        // Weekly values are plain seven-day projections of the daily figure. Example: 2.5 daily
        // gives 17.5.
        val weeklyUser = state.userDailyEarnings * 7.0
        val weeklyAvg = state.avgDailyEarnings * 7.0

        // Each row's isBetter uses a strict greater-than, so equal values are drawn in the error
        // colour.
        DetailedComparisonRow(
            label = stringResource(R.string.info_vs_metric_hourly),
            userValue = "%.3f".format(Locale.US, hourlyUser),
            avgValue = "%.3f".format(Locale.US, hourlyAvg),
            isBetter = hourlyUser > hourlyAvg
        )
        Spacer(Modifier.height(8.dp))
        DetailedComparisonRow(
            label = stringResource(R.string.info_vs_metric_daily),
            userValue = "%.2f".format(Locale.US, state.userDailyEarnings),
            avgValue = "%.2f".format(Locale.US, state.avgDailyEarnings),
            isBetter = state.userDailyEarnings > state.avgDailyEarnings
        )
        Spacer(Modifier.height(8.dp))
        DetailedComparisonRow(
            label = stringResource(R.string.info_vs_metric_weekly),
            userValue = "%.1f".format(Locale.US, weeklyUser),
            avgValue = "%.1f".format(Locale.US, weeklyAvg),
            isBetter = weeklyUser > weeklyAvg
        )
        Spacer(Modifier.height(8.dp))
        // The streak has no network counterpart, so the average shows a dash. With isBetter false,
        // the day count always takes the error colour.
        DetailedComparisonRow(
            label = stringResource(R.string.info_vs_metric_streak),
            userValue = "${state.currentStreak}d",
            avgValue = "—",
            isBetter = false
        )

        Spacer(Modifier.height(20.dp))

        // Network distribution
        SectionTitle("\uD83D\uDCCA ${stringResource(R.string.info_vs_distribution_title)}")
        Spacer(Modifier.height(12.dp))

        // These fractions are fixed and do not come from state. They sum to 1.00 across the six
        // range labels.
        val ranges = listOf(
            R.string.info_vs_range_1 to 0.30f,
            R.string.info_vs_range_2 to 0.25f,
            R.string.info_vs_range_3 to 0.20f,
            R.string.info_vs_range_4 to 0.15f,
            R.string.info_vs_range_5 to 0.07f,
            R.string.info_vs_range_6 to 0.03f
        )

        // percent is derived by truncating fraction times 100 toward zero; for example, 0.25
        // becomes 25. It is passed alongside the fraction so that the label and the bar width come
        // from the same number.
        ranges.forEach { (labelRes, fraction) ->
            DistributionBar(
                label = stringResource(labelRes),
                fraction = fraction,
                percent = (fraction * 100).toInt()
            )
            Spacer(Modifier.height(6.dp))
        }

        Spacer(Modifier.height(16.dp))

        // Tips
        SectionTitle("\uD83D\uDE80 ${stringResource(R.string.info_vs_tips_title)}") // 🚀
        Spacer(Modifier.height(8.dp))

        // Five fixed tip strings are shown in order, independent of the user's numbers.
        TipText(text = stringResource(R.string.info_vs_tip_1))
        TipText(text = stringResource(R.string.info_vs_tip_2))
        TipText(text = stringResource(R.string.info_vs_tip_3))
        TipText(text = stringResource(R.string.info_vs_tip_4))
        TipText(text = stringResource(R.string.info_vs_tip_5))
    }
}

/**
 * Draws one row: a 36dp circular badge holding the label, a 20dp track whose filled part spans
 * progress of the track width, and the value text. isHighlighted switches both the badge and the
 * fill from the neutral colours to primaryCyan. progress must already be within 0..1; the caller
 * clamps it.
 */
@Composable
private fun ComparisonBar(
    label: String,
    value: String,
    progress: Float,
    isHighlighted: Boolean
) {
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Label
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(
                    if (isHighlighted) colors.primaryCyan
                    else colors.blockFill
                ),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = label,
                color = colors.tintWhite,
                fontWeight = FontWeight.Bold,
                style = PNRedesignTypography.hint
            )
        }

        Spacer(Modifier.width(12.dp))

        // Bar
        Box(
            modifier = Modifier
                .weight(1f)
                .height(20.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(LocalPNRedesignColors.current.blockFill)
        ) {
            // This inner box's fillMaxWidth is measured against the weighted track, not the whole
            // row. Example: progress 0.5 fills half of whatever width remains after the badge,
            // spacers and value text.
            Box(
                modifier = Modifier
                    .fillMaxWidth(progress)
                    .height(20.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(
                        if (isHighlighted) colors.primaryCyan
                        else colors.textNote
                    )
            )
        }

        Spacer(Modifier.width(12.dp))

        // tnum and lnum request tabular lining digits, so the values of the two stacked bars line
        // up column by column.
        Text(
            text = value,
            color = LocalPNRedesignColors.current.textPrimary,
            style = PNRedesignTypography.infoNote.copy(
                fontWeight = FontWeight.Bold,
                fontFamily = PNFonts.ui,
                fontFeatureSettings = "tnum, lnum"
            )
        )
    }
}

/**
 * Shows one metric as label, then user value, a slash, and the average. The label has weight 1f,
 * so it absorbs the spare width and the numbers stay right-aligned. Only the user value changes
 * colour with isBetter; the average is always muted.
 */
@Composable
private fun DetailedComparisonRow(
    label: String,
    userValue: String,
    avgValue: String,
    isBetter: Boolean
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(
                LocalPNRedesignColors.current.blockFill.copy(alpha = 0.3f)
            )
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            color = LocalPNRedesignColors.current.textNote,
            style = PNRedesignTypography.hint,
            modifier = Modifier.weight(1f)
        )
        // The user value turns green when isBetter is true and uses the error colour otherwise,
        // with no separate colour for equal values.
        Text(
            text = userValue,
            color = if (isBetter) MiningGreen else LocalPNRedesignColors.current.error,
            style = PNRedesignTypography.infoNote.copy(
                fontWeight = FontWeight.Bold,
                fontFamily = PNFonts.ui,
                fontFeatureSettings = "tnum, lnum"
            )
        )
        Text(
            text = " / ",
            color = LocalPNRedesignColors.current.textNote,
            style = PNRedesignTypography.hint
        )
        Text(
            text = avgValue,
            color = LocalPNRedesignColors.current.textNote,
            style = PNRedesignTypography.infoNote.copy(
                fontFamily = PNFonts.ui,
                fontFeatureSettings = "tnum, lnum"
            )
        )
    }
}

/**
 * Draws a labelled percentage above a 10dp track filled by fraction in primaryCyan. fraction and
 * percent are independent parameters, so the caller must keep them consistent; here both come from
 * the same table entry.
 */
@Composable
private fun DistributionBar(
    label: String,
    fraction: Float,
    percent: Int
) {
    val colors = LocalPNRedesignColors.current
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = label,
                color = LocalPNRedesignColors.current.textNote,
                style = PNRedesignTypography.hint
            )
            Text(
                text = "$percent%",
                color = LocalPNRedesignColors.current.textNote,
                fontWeight = FontWeight.Bold,
                style = PNRedesignTypography.hint
            )
        }
        Spacer(Modifier.height(4.dp))
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(10.dp)
                .clip(RoundedCornerShape(5.dp))
                .background(LocalPNRedesignColors.current.blockFill)
        ) {
            // The fill width is fraction of the full row width, because the track uses
            // fillMaxWidth with no weight. A fraction of 0.30 fills 30 percent of the row.
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .height(10.dp)
                    .clip(RoundedCornerShape(5.dp))
                    .background(colors.primaryCyan)
            )
        }
    }
}
