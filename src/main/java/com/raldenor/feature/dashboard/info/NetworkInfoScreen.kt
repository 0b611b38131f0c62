/*
 * Builds a network information page from dashboard state, inside a shared info page template. The
 * composable collects state from the injected view model. From that state it derives an
 * active-miner card, a live network earnings counter and several stat cards, which are scaled from
 * the miner count. A fixed list of region shares is drawn through RegionBar, which takes a width
 * fraction and a separate whole-number percent label. Peak-hours text and a tinted explanation box
 * close the page.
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
import com.raldenor.core.designsystem.component.PNMiningCounter
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.ActiveMinersBlue
import com.raldenor.core.designsystem.theme.MiningGreen
import com.raldenor.feature.dashboard.DashboardViewModel
import java.math.BigDecimal
import java.text.NumberFormat

@Composable
fun NetworkInfoScreen(
    onNavigateBack: () -> Unit,
    viewModel: DashboardViewModel = hiltViewModel()
) {
    // Collection runs only while the lifecycle is at least STARTED, and each new state recomposes
    // every figure below from the same snapshot.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val colors = LocalPNRedesignColors.current

    // Everything in the trailing lambda is the page body; the template receives the title, emoji,
    // gradient and back callback.
    PNInfoPageTemplate(
        title = stringResource(R.string.info_network_title),
        emoji = "🌐",
        gradientColors = listOf(ActiveMinersBlue, colors.primaryCyan),
        onNavigateBack = onNavigateBack
    ) {
        // ── Big active miners stat card ──
        InfoStatCard(
            stringResource(R.string.info_network_active_miners),
            stringResource(
                R.string.info_network_devices,
                NumberFormat.getNumberInstance().format(state.activeMinersCount)
            ),
            ActiveMinersBlue
        )

        Spacer(Modifier.height(16.dp))

        // ── Network realtime earnings ──
        SectionTitle(
            "⚡ ${stringResource(R.string.info_network_realtime)}"
        )
        Spacer(Modifier.height(8.dp))
        // The network hourly rate is the per-miner rate times the miner count, floored at one
        // miner so it never drops to zero from the count alone. For example, a rate of 0.5 with 0
        // miners gives 0.5, and with 40 miners gives 20. BigDecimal.valueOf uses the double's
        // canonical string, so the counter starts from the shortest decimal form of the earnings.
        PNMiningCounter(
            value = BigDecimal.valueOf(state.networkRealtimeEarnings),
            hourlyRate = state.hourlyEarningRate * state.activeMinersCount.coerceAtLeast(1),
            isMining = state.isMining,
            textStyle = PNRedesignTypography.number.copy(fontWeight = FontWeight.Bold),
            gradientColors = listOf(MiningGreen, colors.primaryCyan)
        )

        Spacer(Modifier.height(20.dp))

        // ── Network stats list ──
        SectionTitle(
            "📊 ${stringResource(R.string.info_network_stats_title)}"
        )
        Spacer(Modifier.height(12.dp))

        // Total nodes shown as three times the active miner count
        InfoStatCard(
            stringResource(R.string.info_network_total_nodes),
            NumberFormat.getNumberInstance().format(state.activeMinersCount * 3L),
            ActiveMinersBlue
        )
        Spacer(Modifier.height(8.dp))
        InfoStatCard(
            stringResource(R.string.info_network_online_now),
            NumberFormat.getNumberInstance().format(state.activeMinersCount),
            MiningGreen
        )
        Spacer(Modifier.height(8.dp))
        // The Long literal makes the product a Long, so a large miner count multiplied by 12 is
        // not computed in Int. For example, 1,500 miners shows 18,000 with the device locale's
        // grouping.
        InfoStatCard(
            stringResource(R.string.info_network_daily_tasks),
            NumberFormat.getNumberInstance().format(state.activeMinersCount * 12L),
            colors.primaryCyan
        )
        // The next card formats with Locale.US, so its decimal separator is always a point. The
        // count cards use the default locale's NumberFormat instead.
        Spacer(Modifier.height(8.dp))
        // Average daily earnings per node
        InfoStatCard(
            stringResource(R.string.info_network_avg_per_node),
            String.format(java.util.Locale.US, "%.2f PNODE", state.avgDailyEarnings),
            colors.textNote
        )

        Spacer(Modifier.height(20.dp))

        // ── Region distribution ──
        SectionTitle(
            "🌍 ${stringResource(R.string.info_network_region_title)}"
        )
        Spacer(Modifier.height(12.dp))

        // These shares are constants, not state, and sum to 1.00 (0.35+0.28+0.18+0.09+0.05+0.05),
        // so the bars together cover one full width.
        val regions = listOf(
            R.string.info_network_region_europe to 0.35f,
            R.string.info_network_region_asia to 0.28f,
            R.string.info_network_region_namerica to 0.18f,
            R.string.info_network_region_samerica to 0.09f,
            R.string.info_network_region_africa to 0.05f,
            R.string.info_network_region_oceania to 0.05f
        )
        for ((labelRes, fraction) in regions) {
            // The percent label is fraction times 100, truncated toward zero by toInt; for
            // example, 0.05f gives 5.
            RegionBar(
                label = stringResource(labelRes),
                fraction = fraction,
                percent = (fraction * 100).toInt()
            )
            Spacer(Modifier.height(8.dp))
        }

        Spacer(Modifier.height(16.dp))

        // ── Peak hours ──
        SectionTitle(
            "⏰ ${stringResource(R.string.info_network_peak_title)}"
        )
        Spacer(Modifier.height(8.dp))
        // The peak-hours text is a plain string resource, with no value taken from state.
        Text(
            text = stringResource(R.string.info_network_peak_desc),
            color = colors.textNote,
            style = PNRedesignTypography.infoNote
        )

        Spacer(Modifier.height(16.dp))

        // ── Explanation ──
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(colors.primaryCyan.copy(alpha = 0.12f))
                .padding(16.dp)
        ) {
            Text(
                text = "💡 ${stringResource(R.string.info_network_explanation)}",
                color = colors.textNote,
                style = PNRedesignTypography.infoNote
            )
        }
    }
}

/**
 * Draws one region row, with the label and bold percent pushed to opposite ends by SpaceBetween,
 * then a 10 dp track holding a filled bar. Width and label come from separate parameters, so the
 * caller must keep them consistent.
 */
@Composable
private fun RegionBar(
    label: String,
    fraction: Float,
    percent: Int
) {
    val colors = LocalPNRedesignColors.current
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = label,
                color = colors.textNote,
                style = PNRedesignTypography.hint
            )
            Text(
                text = "$percent%",
                color = colors.textNote,
                style = PNRedesignTypography.hint,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.height(4.dp))
        // Progress bar
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(10.dp)
                .clip(RoundedCornerShape(5.dp))
                .background(colors.blockFill)
        ) {
            // The inner bar takes fraction of the track's width, so 0.28 fills 28 percent. It
            // reuses the 5 dp corner radius so its ends match the rounded track, which clips it.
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
