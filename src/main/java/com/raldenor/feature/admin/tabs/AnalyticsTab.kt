package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.LocalPNRedesignStrokes
import com.raldenor.core.designsystem.theme.PNFonts
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme
import com.raldenor.feature.admin.AdminIntent
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.R
import com.raldenor.feature.admin.tabs.shared.GradientDivider
import java.util.Locale

@Composable
fun AnalyticsTab(
    state: AdminState,
    onIntent: (AdminIntent) -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Period selector — PNRedesignChip
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The keys are compared by plain string equality with analyticsPeriod. A stored value
            // not in this list leaves no chip selected.
            val periods = listOf(
                "7d" to stringResource(R.string.admin_analytics_7d),
                "30d" to stringResource(R.string.admin_analytics_30d),
                "90d" to stringResource(R.string.admin_analytics_90d),
            )
            periods.forEach { (period, label) ->
                PNRedesignChip(
                    text = label,
                    selected = state.analyticsPeriod == period,
                    onClick = { onIntent(AdminIntent.ChangeAnalyticsPeriod(period)) },
                )
            }
        }

        // While loading, the indicator replaces every block below, including the revenue section.
        if (state.analyticsLoading) {
            PNLoadingIndicator(style = LoadingStyle.PulseGlow)
        } else {
            // A null section simply renders nothing. Each block is independent of the others.
            state.userAnalytics?.let { data ->
                PNRedesignBlock(strokeBrush = strokes.accent) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        AnalyticsRow(stringResource(R.string.admin_analytics_new_registrations), data.newRegistrations.toString())
                        AnalyticsRow(stringResource(R.string.admin_analytics_active_users), data.activeUsers.toString())
                        AnalyticsRow(stringResource(R.string.admin_analytics_churned_users), data.churnedUsers.toString())
                        // Locale.US keeps a '.' decimal separator whatever the device locale is.
                        // The value is printed as-is with '%' appended, so it must already be on a
                        // 0–100 scale: 42.37 shows as "42.4%".
                        AnalyticsRow(stringResource(R.string.admin_analytics_retention_rate), "${String.format(Locale.US, "%.1f", data.retentionRate)}%")
                    }
                }
            }

            state.nodeAnalytics?.let { data ->
                PNRedesignBlock(strokeBrush = strokes.accent) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        AnalyticsRow(stringResource(R.string.admin_analytics_total_nodes), data.totalNodes.toString())
                        AnalyticsRow(stringResource(R.string.admin_analytics_new_nodes), data.newNodes.toString())
                        AnalyticsRow(stringResource(R.string.admin_analytics_avg_online), data.avgOnlineNodes.toString())
                        AnalyticsRow(stringResource(R.string.admin_analytics_avg_uptime), "${String.format(Locale.US, "%.1f", data.avgUptimePercent)}%")
                        // Two decimals here, unlike the one-decimal percentages, so 0.876 shows as
                        // "0.88".
                        AnalyticsRow(stringResource(R.string.admin_analytics_avg_reliability), String.format(Locale.US, "%.2f", data.avgReliabilityScore))
                        // The heading and sub-rows are emitted only when the map has entries, so
                        // an empty map leaves no orphan heading.
                        if (data.nodesByStatus.isNotEmpty()) {
                            Spacer(Modifier.height(4.dp))
                            Text(stringResource(R.string.admin_analytics_by_status), style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
                            // The two leading spaces indent each status under the "by status"
                            // heading.
                            data.nodesByStatus.forEach { (status, count) ->
                                AnalyticsRow("  $status", count.toString())
                            }
                        }
                    }
                }
            }

            state.taskAnalytics?.let { data ->
                PNRedesignBlock(strokeBrush = strokes.accent) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        AnalyticsRow(stringResource(R.string.admin_analytics_total_tasks), data.totalTasks.toString())
                        AnalyticsRow(stringResource(R.string.admin_analytics_completed), data.completedTasks.toString())
                        AnalyticsRow(stringResource(R.string.admin_analytics_failed), data.failedTasks.toString())
                        AnalyticsRow(stringResource(R.string.admin_analytics_pending), data.pendingTasks.toString())
                        AnalyticsRow(stringResource(R.string.admin_analytics_success_rate), "${String.format(Locale.US, "%.1f", data.successRate)}%")
                        // Converts milliseconds to seconds before the resource formats it, so
                        // 90000 shows as 90.
                        AnalyticsRow(stringResource(R.string.admin_analytics_avg_duration), stringResource(R.string.admin_analytics_avg_duration_value, data.avgCompletionTimeMs / 1000))
                        if (data.tasksByType.isNotEmpty()) {
                            Spacer(Modifier.height(4.dp))
                            Text(stringResource(R.string.admin_analytics_by_type), style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
                            data.tasksByType.forEach { (type, count) ->
                                AnalyticsRow("  $type", count.toString())
                            }
                        }
                    }
                }
            }

            // Retention Analytics
            GradientDivider()

            state.retentionData?.let { data ->
                PNRedesignBlock(strokeBrush = strokes.accent) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // D1/D7/D30 use the same 0–100 convention. A fraction like 0.42 would show
                        // as "0.4%".
                        AnalyticsRow(stringResource(R.string.admin_analytics_d1_retention), "${String.format(Locale.US, "%.1f", data.d1Retention)}%")
                        AnalyticsRow(stringResource(R.string.admin_analytics_d7_retention), "${String.format(Locale.US, "%.1f", data.d7Retention)}%")
                        AnalyticsRow(stringResource(R.string.admin_analytics_d30_retention), "${String.format(Locale.US, "%.1f", data.d30Retention)}%")
                    }
                }
            }

            // Engagement Analytics
            state.engagementData?.let { data ->
                PNRedesignBlock(strokeBrush = strokes.accent) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        AnalyticsRow(stringResource(R.string.admin_analytics_avg_session), stringResource(
                            R.string.admin_analytics_avg_session_value,
                            String.format(Locale.US, "%.1f", data.avgSessionDurationMinutes)
                        ))
                        AnalyticsRow(stringResource(R.string.admin_analytics_sessions_per_user), String.format(Locale.US, "%.1f", data.avgSessionsPerUser))
                        AnalyticsRow(stringResource(R.string.admin_analytics_tasks_per_user), String.format(Locale.US, "%.1f", data.avgTasksPerUser))
                        AnalyticsRow(stringResource(R.string.admin_analytics_power_users), stringResource(
                            R.string.admin_analytics_power_users_value,
                            data.powerUsersCount, String.format(Locale.US, "%.1f", data.powerUsersPercent)
                        ))
                    }
                }
            }

            // Geographic Analytics
            state.geographicData?.let { data ->
                if (data.usersByCountry.isNotEmpty()) {
                    PNRedesignBlock(strokeBrush = strokes.accent) {
                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Shows at most the first 10 entries in the order received. Shorter
                            // lists show in full.
                            data.usersByCountry.take(10).forEach { country ->
                                AnalyticsRow("${country.countryCode} ${country.countryName}", "${country.count} (${String.format(Locale.US, "%.1f", country.percent)}%)")
                            }
                        }
                    }
                }
                if (data.topCities.isNotEmpty()) {
                    PNRedesignBlock(strokeBrush = strokes.accent) {
                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            // The same cap of 10 applies to cities.
                            data.topCities.take(10).forEach { city ->
                                AnalyticsRow("${city.city} (${city.countryCode})", city.count.toString())
                            }
                        }
                    }
                }
            }

            // ═══════════════════════════════════════════════════════════
            // REVENUE ANALYTICS — platform income by source
            // + TOP-20 earners
            // ═══════════════════════════════════════════════════════════
            GradientDivider()

            RevenueAnalyticsSection(state, onIntent)

            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * The revenue section loads its own data instead of reusing the analytics period, so it keeps an
 * independent period and loading flag.
 */
@Composable
private fun RevenueAnalyticsSection(
    state: AdminState,
    onIntent: (AdminIntent) -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    val strokes = LocalPNRedesignStrokes.current

    // Load data on first show
    LaunchedEffect(Unit) {
        // Reads revenuePeriod as it was at entry. A period chosen earlier is kept across re-entry.
        onIntent(AdminIntent.LoadRevenueAnalytics(state.revenuePeriod))
        onIntent(AdminIntent.LoadTopEarners())
    }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            stringResource(R.string.admin_analytics_revenue),
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary,
        )

        // Period selector — PNRedesignChip
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The keys are matched against revenuePeriod in the same way. "all" is just another
            // key here, not a special case.
            listOf(
                "1d" to stringResource(R.string.admin_revenue_period_today),
                "7d" to stringResource(R.string.admin_analytics_7d),
                "30d" to stringResource(R.string.admin_analytics_30d),
                "all" to stringResource(R.string.admin_revenue_period_all),
            ).forEach { (period, label) ->
                PNRedesignChip(
                    text = label,
                    selected = state.revenuePeriod == period,
                    onClick = { onIntent(AdminIntent.SelectRevenuePeriod(period)) },
                )
            }
        }

        if (state.revenueLoading) {
            PNLoadingIndicator(style = LoadingStyle.PulseGlow)
        } else {
            state.revenueBySource?.let { data ->
                PNRedesignBlock(strokeBrush = strokes.accent) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Total earned
                        AnalyticsRow(
                            stringResource(R.string.admin_revenue_total),
                            "$${String.format(Locale.US, "%.0f", data.totalUsd)}"
                        )
                        // The total row always shows, even when the breakdown list is empty.
                        if (data.sources.isNotEmpty()) {
                            Spacer(Modifier.height(4.dp))
                            Text(
                                stringResource(R.string.admin_revenue_by_source),
                                style = PNRedesignTypography.hint,
                                color = PNSemanticTheme.colors.textSecondary,
                            )
                            // Each source shows its amount to cents and its share to one decimal,
                            // e.g. "$12.50 (3.4%)".
                            data.sources.forEach { source ->
                                AnalyticsRow(
                                    "  ${revenueSourceName(source.type)}",
                                    "$${String.format(Locale.US, "%.2f", source.amountUsd)} (${String.format(Locale.US, "%.1f", source.percentage)}%)"
                                )
                            }
                        }
                    }
                }
            }
        }

        // Top earners
        Text(
            stringResource(R.string.admin_top_earners),
            style = PNRedesignTypography.hint,
            color = PNSemanticTheme.colors.textSecondary,
        )

        // Loading takes precedence over the empty check, so a stale empty list isn't reported as
        // "no data" mid-fetch.
        if (state.topEarnersLoading) {
            PNLoadingIndicator(style = LoadingStyle.PulseGlow)
        } else if (state.topEarners.isEmpty()) {
            Text(
                stringResource(R.string.admin_no_data_yet),
                style = PNRedesignTypography.infoNote,
                color = PNSemanticTheme.colors.textMuted,
            )
        } else {
            PNRedesignBlock(strokeBrush = strokes.accent) {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // At most 20 rows. Rank comes from the data, not from the list position.
                    state.topEarners.take(20).forEach { earner ->
                        AnalyticsRow(
                            "#${earner.rank} ${earner.username} (${earner.role})",
                            "$${String.format(Locale.US, "%.2f", earner.totalEarnedUsd)}"
                        )
                    }
                }
            }
        }
    }
}

/**
 * Maps backend source keys to display labels. An unknown key is shown raw rather than dropped, so
 * new sources still appear.
 */
private fun revenueSourceName(type: String): String = when (type) {
    "investor_fee" -> "Инвесторы"
    "node_accrual" -> "Нода"
    "ad_revenue" -> "Реклама"
    "withdrawal_fee" -> "Вывод"
    "swap_fee" -> "Обмен"
    "auction_fee" -> "Аукцион"
    "referral_fee" -> "Рефералы"
    else -> type
}

/**
 * A label on the left and a value on the right. The value uses a monospace font so digits line up
 * across rows.
 */
@Composable
private fun AnalyticsRow(label: String, value: String) {
    val colors = LocalPNRedesignColors.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(label, style = PNRedesignTypography.infoNote)
        Text(value, style = PNRedesignTypography.infoNote.copy(fontWeight = FontWeight.Medium, fontFamily = PNFonts.mono), color = colors.primaryCyan)
    }
}
