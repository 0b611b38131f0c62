/*
 * Renders the admin dashboard as a scrolling list: a bold header, then statistic cards built from
 * state.stats, or a centered spinner while no stats exist and a load is running. The AdminTab
 * extensions map each tab to an icon and a localized label. DashboardScreen reads only state.stats
 * and state.isLoading, turns each number into text and hands it to StatCard, which draws it inside
 * a PixelCard. The caller supplies outer PaddingValues, and the screen adds Spacing.md inside
 * them.
 */
package com.raldenor.feature.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.automirrored.filled.PlaylistAddCheck
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.HeadsetMic
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The when has no else branch, so adding an AdminTab entry stops this from compiling until the new
 * tab gets an icon here. Several tabs map to the same PlaylistAddCheck icon.
 */
private fun AdminTab.icon(): ImageVector = when (this) {
    AdminTab.DASHBOARD   -> Icons.AutoMirrored.Filled.PlaylistAddCheck
    AdminTab.USERS       -> Icons.Default.People
    AdminTab.NODES       -> Icons.AutoMirrored.Filled.PlaylistAddCheck
    AdminTab.TASKS       -> Icons.AutoMirrored.Filled.Assignment
    AdminTab.MESSAGING   -> Icons.AutoMirrored.Filled.PlaylistAddCheck
    AdminTab.ANALYTICS      -> Icons.AutoMirrored.Filled.PlaylistAddCheck
    AdminTab.MESSAGES_MGMT  -> Icons.AutoMirrored.Filled.PlaylistAddCheck
    AdminTab.SEGMENTS       -> Icons.AutoMirrored.Filled.PlaylistAddCheck
    AdminTab.ADMINS_MGMT    -> Icons.AutoMirrored.Filled.PlaylistAddCheck
    AdminTab.AUDIT_LOG      -> Icons.AutoMirrored.Filled.PlaylistAddCheck
    AdminTab.PUSH_HISTORY   -> Icons.AutoMirrored.Filled.PlaylistAddCheck
    AdminTab.CAMPAIGNS   -> Icons.Default.Campaign
    AdminTab.FINANCE     -> Icons.Default.AccountBalance
    AdminTab.INVESTORS   -> Icons.Default.AccountBalance
    AdminTab.SUPPORT     -> Icons.Default.HeadsetMic
    AdminTab.SECURITY    -> Icons.Default.Security
    AdminTab.PROMO_CODES -> Icons.AutoMirrored.Filled.PlaylistAddCheck
}

@Composable
private fun AdminTab.label(): String = when (this) {
    AdminTab.DASHBOARD   -> stringResource(R.string.admin_tab_dashboard)
    AdminTab.USERS       -> stringResource(R.string.admin_tab_users)
    AdminTab.NODES       -> stringResource(R.string.admin_tab_nodes)
    AdminTab.TASKS       -> stringResource(R.string.admin_tab_tasks)
    AdminTab.MESSAGING   -> stringResource(R.string.admin_tab_messaging)
    AdminTab.ANALYTICS      -> stringResource(R.string.admin_tab_analytics)
    AdminTab.MESSAGES_MGMT  -> stringResource(R.string.admin_tab_messages_mgmt)
    AdminTab.SEGMENTS       -> stringResource(R.string.admin_tab_segments)
    AdminTab.ADMINS_MGMT    -> stringResource(R.string.admin_tab_admins)
    AdminTab.AUDIT_LOG      -> stringResource(R.string.admin_tab_audit_log)
    AdminTab.PUSH_HISTORY   -> stringResource(R.string.admin_tab_push_history)
    AdminTab.CAMPAIGNS   -> stringResource(R.string.admin_tab_campaigns)
    AdminTab.FINANCE     -> stringResource(R.string.admin_tab_finance)
    AdminTab.INVESTORS   -> stringResource(R.string.admin_tab_investors)
    AdminTab.SUPPORT     -> stringResource(R.string.admin_tab_support)
    AdminTab.SECURITY    -> stringResource(R.string.admin_tab_security)
    AdminTab.PROMO_CODES -> stringResource(R.string.admin_tab_promo_codes)
}

@Composable
private fun DashboardScreen(state: AdminState, padding: PaddingValues) {
    // The caller's padding is applied first and Spacing.md second, so the content sits inside both
    // insets. Spacing.md also separates the list items vertically.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(Spacing.md),
        verticalArrangement = Arrangement.spacedBy(Spacing.md),
    ) {
        item {
            Text(stringResource(R.string.admin_stats_platform), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        }

        // Copying the value into a local lets the null check smart-cast it, so every item lambda
        // below sees a non-null stats.
        val stats = state.stats
        // Stats are checked before isLoading, so stats that are already present stay on screen
        // during a reload. When stats is null and nothing is loading, only the header is shown.
        if (stats != null) {
            item {
                // Both cards get weight 1f, so they split the row width equally after the
                // Spacing.sm gap. The same layout repeats in the next three rows.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                    StatCard(stringResource(R.string.stat_total_users), "${stats.totalUsers}", Modifier.weight(1f))
                    StatCard(stringResource(R.string.stat_active_users), "${stats.activeUsers}", Modifier.weight(1f))
                }
            }
            item {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                    StatCard(stringResource(R.string.stat_total_nodes), "${stats.totalNodes}", Modifier.weight(1f))
                    StatCard(stringResource(R.string.stat_open_support), "${stats.openSupportCount}", Modifier.weight(1f))
                }
            }
            item {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                    StatCard(stringResource(R.string.stat_flagged_users), "${stats.flaggedUsers}", Modifier.weight(1f))
                    StatCard(stringResource(R.string.stat_active_campaigns), "${stats.activeCampaigns}", Modifier.weight(1f))
                }
            }
            item {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                    // In "$${…}" the first $ is a literal dollar sign and ${…} inserts the value's
                    // toString() unformatted. For example, 1250 renders as "$1250", with no
                    // grouping or rounding.
                    StatCard(stringResource(R.string.stat_revenue_7d), "$${stats.totalRevenue7d}", Modifier.weight(1f))
                    StatCard(stringResource(R.string.stat_revenue_30d), "$${stats.totalRevenue30d}", Modifier.weight(1f))
                }
            }
            item {
                // Pending payouts get a single card that takes the whole width instead of sharing
                // a row.
                StatCard(stringResource(R.string.stat_pending_payouts), "$${stats.pendingWithdrawalsUsd}", Modifier.fillMaxWidth())
            }
        } else if (state.isLoading) {
            // fillMaxWidth followed by wrapContentWidth lets the spinner keep its natural size
            // while it is centered across the full row.
            item { CircularProgressIndicator(modifier = Modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally)) }
        }
    }
}

/**
 * The caller's modifier, such as a Row weight or fillMaxWidth, is applied only to the outer
 * PixelCard. Inner spacing is fixed here.
 */
@Composable private fun StatCard(label: String, value: String, modifier: Modifier) {
    PixelCard(modifier = modifier) {
        // The value is drawn above its label, in bold primary color so it stands out. A 4.dp gap
        // separates the two lines of text.
        Column(modifier = Modifier.padding(Spacing.md), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(value, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
            Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
