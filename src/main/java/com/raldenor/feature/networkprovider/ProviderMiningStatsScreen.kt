/*
 * Renders a provider's mining earnings statistics from a view model's state flow. The main
 * composable collects that state and shows one of three branches: a centered spinner, an error
 * with a retry that calls `load()`, or a scrolling column. The column holds up to four private
 * sections, each drawn only when its list has enough data. Every section draws its bars as a track
 * Box with a filled inner Box, sized as a fraction of the list's maximum or total. When both the
 * node and type lists are empty, a prompt offers navigation to the devices screen.
 */
package com.raldenor.feature.networkprovider

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldenor.core.common.R
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.PNTopBar
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignScaffold
import com.raldenor.core.designsystem.modifier.sanitizedPaddingValues
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticColors
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.core.network.api.DeviceRankingItem
import com.raldenor.core.network.api.ProviderDailyEarning
import com.raldenor.core.network.api.ProviderNodeEarning
import com.raldenor.core.network.api.ProviderTypeEarning
import java.util.Locale

/**
 * Both callbacks default to no-ops and the view model defaults to a Hilt-provided instance, so a
 * caller can pass only what it uses.
 */
@Composable
fun ProviderMiningStatsScreen(
    onNavigateBack: () -> Unit = {},
    onNavigateToDevices: () -> Unit = {},
    viewModel: ProviderMiningStatsViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, stopping while the screen is below the started state.
    // Every new state value recomposes the branch chosen below.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // remember keeps one SnackbarHostState across recompositions, and the scaffold's SnackbarHost
    // displays from that same instance.
    val snackbarHostState = remember { SnackbarHostState() }

    PNRedesignScaffold(
        topBar = {
            PNTopBar(
                title = stringResource(R.string.provider_mining_stats_title),
                onBackClick = onNavigateBack,
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        when {
            // Branch order matters: if isLoading and error are both set, only the spinner shows.
            // The data column appears only when neither is set.
            state.isLoading -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding.sanitizedPaddingValues()),
                    contentAlignment = Alignment.Center,
                ) {
                    PNLoadingIndicator()
                }
            }

            // The scaffold padding goes through sanitizedPaddingValues in every branch, so all
            // three layouts sit inside the same insets.
            state.error != null -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding.sanitizedPaddingValues()),
                    contentAlignment = Alignment.Center,
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // state is a delegated property, so the compiler cannot smart-cast error
                        // to non-null here. The elvis supplies a localized fallback and makes the
                        // expression a String.
                        Text(
                            text = state.error ?: stringResource(R.string.provider_mining_stats_error_loading),
                            style = PNRedesignTypography.infoNote,
                            color = PNSemanticTheme.colors.error,
                        )
                        // Retry only calls load(); this screen leaves it to the view model's next
                        // state to swap the error for the spinner or the data.
                        TextButton(onClick = { viewModel.load() }) {
                            Text(text = stringResource(R.string.retry))
                        }
                    }
                }
            }

            else -> {
                // Modifier order is deliberate. Scaffold padding comes before verticalScroll, so
                // insets frame the scroll viewport and do not scroll away. Horizontal padding
                // comes after it, so it applies to the scrolled content.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding.sanitizedPaddingValues())
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
                    verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapMedium),
                ) {
                    // 1. Earnings by device — horizontal bar chart
                    if (state.nodes.isNotEmpty()) {
                        NodeEarningsSection(nodes = state.nodes)
                    }

                    // 2. Type breakdown
                    if (state.byType.isNotEmpty()) {
                        TypeBreakdownSection(byType = state.byType)
                    }

                    // 3. Daily trend with dates
                    if (state.dailyTrend.isNotEmpty()) {
                        DailyTrendSection(trend = state.dailyTrend)
                    }

                    // 4. Device ranking, only when there is more than one device
                    if (state.deviceRanking.size >= 2) {
                        // With zero or one ranking item this section is skipped entirely.
                        DeviceRankingSection(ranking = state.deviceRanking, bestNodeId = state.bestNodeId)
                    }

                    // Empty state
                    if (state.nodes.isEmpty() && state.byType.isEmpty()) {
                        // Only nodes and byType are checked, so this prompt can appear below a
                        // daily trend or a ranking if those lists still have data.
                        PNRedesignBlock {
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                modifier = Modifier.padding(vertical = 16.dp),
                            ) {
                                Text(
                                    text = stringResource(R.string.provider_mining_stats_no_data),
                                    style = PNRedesignTypography.infoNote,
                                    color = PNSemanticTheme.colors.textMuted,
                                )
                                // The button hands control to the caller's navigation callback;
                                // this screen does not reload on its own afterwards.
                                TextButton(onClick = onNavigateToDevices) {
                                    Text(text = stringResource(R.string.provider_mining_stats_go_to_devices))
                                }
                            }
                        }
                    }

                    // The column's spacedBy still adds gapMedium before this spacer, so the bottom
                    // margin is gapMedium plus gapSmall.
                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapSmall))
                }
            }
        }
    }
}

// ── Section 1: Earnings by device — horizontal bar chart ──

@Composable
private fun NodeEarningsSection(nodes: List<ProviderNodeEarning>) {
    // Scale bars to the highest earner
    val maxEarned = nodes.maxOfOrNull { it.earned }?.coerceAtLeast(1.0) ?: 1.0

    // maxEarned is the highest earned value, floored at 1.0, and it is 1.0 for an empty list. The
    // floor prevents division by zero. It also means earnings below 1 never fill the track: with a
    // top value of 0.5, that bar's fraction is 0.5.
    PNRedesignBlock {
        Column(
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.provider_mining_stats_devices_section),
                style = PNRedesignTypography.sectionTitle,
            )

            // Each bar's fraction is earned / maxEarned, clamped to 0.02..1. Example: with a
            // maximum of 250, a node with 50 gets 0.2 of the track. A node with 0 or a negative
            // value still gets a 0.02 sliver.
            nodes.forEach { node ->
                val fraction = (node.earned / maxEarned).toFloat().coerceIn(0.02f, 1f)
                // Only "online" and "busy" get their own colors. "offline", "maintenance" and
                // unknown statuses all use the muted color.
                val statusColor = when (node.status) {
                    "online" -> PNSemanticTheme.colors.success
                    "busy" -> PNSemanticTheme.colors.warning
                    else -> PNSemanticTheme.colors.textMuted
                }
                // Unrecognized status strings are shown exactly as received instead of a localized
                // label.
                val statusLabel = when (node.status) {
                    "online" -> stringResource(R.string.provider_node_status_online)
                    "busy" -> stringResource(R.string.provider_node_status_busy)
                    "offline" -> stringResource(R.string.provider_node_status_offline)
                    "maintenance" -> stringResource(R.string.provider_node_status_maintenance)
                    else -> node.status
                }

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Name and status
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the name all leftover width, which keeps the status
                        // label pinned right. The name has no maxLines, so a long name wraps
                        // instead of pushing the status off-screen.
                        Text(
                            text = node.nodeName,
                            style = PNRedesignTypography.blockName,
                            fontWeight = FontWeight.Medium,
                            modifier = Modifier.weight(1f),
                        )
                        Text(
                            text = statusLabel,
                            style = PNRedesignTypography.hint,
                            color = statusColor,
                        )
                    }

                    // Horizontal bar + amount on same line
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Bar fills available width
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(6.dp)
                                .clip(RoundedCornerShape(3.dp))
                                .background(PNSemanticTheme.colors.surface),
                        ) {
                            // The inner Box fills `fraction` of the weighted track's width, so the
                            // accent fill shows against the surface-colored track.
                            Box(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .fillMaxWidth(fraction)
                                    .clip(RoundedCornerShape(3.dp))
                                    .background(PNSemanticTheme.colors.accent),
                            )
                        }

                        Spacer(modifier = Modifier.width(12.dp))

                        // Locale.US fixes the number format regardless of device locale. %.0f
                        // rounds to a whole number, so 12.5 earned prints "13 cr".
                        Text(
                            text = String.format(Locale.US, "%.0f cr", node.earned),
                            style = PNRedesignTypography.hint,
                            color = PNSemanticTheme.colors.textSecondary,
                        )
                    }
                }

                // A divider follows every node, including the last one.
                HorizontalDivider(color = PNSemanticTheme.colors.surface)
            }
        }
    }
}

// ── Section 2: Type breakdown ──

@Composable
private fun TypeBreakdownSection(byType: List<ProviderTypeEarning>) {
    // total sums all amounts and is floored at 0.01 so the division below cannot hit zero.
    // Example: amounts 30 and 10 give a total of 40, and fractions of 0.75 and 0.25.
    val total = byType.sumOf { it.amount }.coerceAtLeast(0.01)
    PNRedesignBlock {
        Column(
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.provider_mining_stats_types_section),
                style = PNRedesignTypography.sectionTitle,
            )

            // Each fraction is clamped to 0..1, so a negative amount draws an empty track. Because
            // the shares are of the sum, the bars add up to the full width when all amounts are
            // non-negative.
            byType.forEach { typeEarning ->
                val fraction = (typeEarning.amount / total).toFloat().coerceIn(0f, 1f)
                // Unknown type strings appear raw as their own label.
                val label = when (typeEarning.type) {
                    "mining" -> stringResource(R.string.provider_type_mining)
                    "referral" -> stringResource(R.string.provider_type_referral)
                    "other" -> stringResource(R.string.provider_type_other)
                    else -> typeEarning.type
                }
                // "other" and every unknown type share the warning color, so only "mining" and
                // "referral" are visually distinct.
                val barColor = when (typeEarning.type) {
                    "mining" -> PNSemanticTheme.colors.accent
                    "referral" -> PNSemanticTheme.colors.success
                    else -> PNSemanticTheme.colors.warning
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The fixed 80dp label width lines up where every bar starts, whatever the
                    // label length.
                    Text(
                        text = label,
                        style = PNRedesignTypography.infoNote,
                        modifier = Modifier.width(80.dp),
                    )
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(8.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(PNSemanticTheme.colors.surface),
                    ) {
                        // A zero fraction draws no fill at all. Any positive fraction is widened
                        // to at least 0.02, so a share of 0.005 still shows a sliver.
                        if (fraction > 0f) {
                            Box(
                                modifier = Modifier
                                    .fillMaxHeight()
                                    .fillMaxWidth(maxOf(fraction, 0.02f))
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(barColor),
                            )
                        }
                    }
                    // The fixed 64dp width keeps all bar ends aligned. Locale.US with %.2f prints
                    // 7.5 as "7.50".
                    Text(
                        text = String.format(Locale.US, "%.2f", typeEarning.amount),
                        style = PNRedesignTypography.hint,
                        color = PNSemanticTheme.colors.textSecondary,
                        modifier = Modifier.width(64.dp),
                    )
                }
            }
        }
    }
}

// ── Section 3: Daily trend with dates ──

@Composable
private fun DailyTrendSection(trend: List<ProviderDailyEarning>) {
    // maxAmount is floored at 0.01, and is 0.01 for an empty list, so the division below cannot be
    // by zero.
    val maxAmount = trend.maxOfOrNull { it.amount }?.coerceAtLeast(0.01) ?: 0.01
    // Bars scale within this height. The Row adds 20dp on top of it to leave room for the date
    // label under a full-height bar.
    val chartHeight = 80.dp

    PNRedesignBlock {
        Column(
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.provider_mining_stats_trend_section),
                style = PNRedesignTypography.sectionTitle,
            )

            // Chart + dates
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(chartHeight + 20.dp),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Each bar's height fraction is amount / maxAmount, clamped to 0.02..1. Example:
                // amounts 4 and 8 give fractions of 0.5 and 1, so bars of 40dp and 80dp. Each day
                // takes an equal weighted share of the row, which does not scroll, so more days
                // means narrower bars.
                trend.forEach { day ->
                    val fraction = (day.amount / maxAmount).toFloat().coerceIn(0.02f, 1f)
                    // Last five characters of the date (MM-DD for ISO dates)
                    val shortDate = day.date.takeLast(5)

                    // Bottom arrangement here, together with the Row's bottom alignment, anchors
                    // every bar and label to a shared baseline so bars grow upward.
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Bottom,
                    ) {
                        // Multiplying Dp by the Float fraction gives this bar's height in dp. Only
                        // the top corners are rounded, so the bars sit flat on the baseline.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(chartHeight * fraction)
                                .clip(RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp))
                                .background(PNSemanticTheme.colors.accent.copy(alpha = 0.8f)),
                        )
                        // This 4dp gap and the label beneath use part of the 20dp reserved under
                        // the chart.
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = shortDate,
                            style = PNRedesignTypography.hint,
                            color = PNSemanticTheme.colors.textMuted,
                        )
                    }
                }
            }
        }
    }
}

// ── Section 4: Device ranking ──

@Composable
private fun DeviceRankingSection(
    ranking: List<DeviceRankingItem>,
    bestNodeId: String?,
) {
    // The theme colors are read once here and passed to every row instead of being read again in
    // each row.
    val colors = PNSemanticTheme.colors
    PNRedesignBlock {
        Column(
            verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapSmall),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.provider_mining_stats_ranking_section),
                style = PNRedesignTypography.sectionTitle,
            )
            // Rank is the 1-based position in the list as given; the list is not sorted here. The
            // best row is found by matching nodeId to bestNodeId, so a null bestNodeId marks no
            // row with a non-null id.
            ranking.forEachIndexed { index, item ->
                DeviceRankingRow(item = item, rank = index + 1, isBest = item.nodeId == bestNodeId, colors = colors)
                // Dividers go only between rows, never after the last one.
                if (index < ranking.lastIndex) {
                    HorizontalDivider(thickness = 0.5.dp, color = colors.surface.copy(alpha = 0.5f))
                }
            }
        }
    }
}

/**
 * Draws one row: a rank badge, then name and hourly rate stacked, then the total at the right
 * edge. isBest switches the rank and name to the accent color and a heavier weight.
 */
@Composable
private fun DeviceRankingRow(
    item: DeviceRankingItem,
    rank: Int,
    isBest: Boolean,
    colors: PNSemanticColors,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 28dp width keeps names aligned across rows, and "#12" still fits at 12sp.
        Text(
            text = "#$rank",
            modifier = Modifier.width(28.dp),
            color = if (isBest) colors.accent else colors.textMuted,
            fontSize = 12.sp,
            fontWeight = if (isBest) FontWeight.Bold else FontWeight.Normal,
        )
        // weight(1f) gives the name column the leftover width, keeping the total pinned to the
        // right.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // A single line with ellipsis keeps long device names from growing the row's height.
            Text(
                text = item.nodeName,
                color = if (isBest) colors.accent else colors.textPrimary,
                fontSize = 14.sp,
                fontWeight = if (isBest) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // This format has no Locale argument, so unlike the earlier sections the device locale
            // picks the decimal separator. Four decimals show small hourly rates, such as 0.0125.
            Text(
                text = "${String.format("%.4f", item.earningsPerHour)} PNODE/hr",
                color = colors.textMuted,
                fontSize = 12.sp,
            )
        }
        // In "$${...}" the first $ is a literal because a second $ follows it, so a totalEarned of
        // 7.5 prints "$7.50".
        Text(
            text = "$${String.format("%.2f", item.totalEarned)}",
            color = colors.textSecondary,
            fontSize = 13.sp,
        )
    }
}
