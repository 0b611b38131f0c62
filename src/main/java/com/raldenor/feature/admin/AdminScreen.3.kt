package com.raldenor.feature.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography

// Builds the operations section: the queue header with refresh, the queue cards, and the quick actions.
@Composable
private fun OpsSection(state: AdminState, onIntent: (AdminIntent) -> Unit) {
    val colors = LocalPNRedesignColors.current
    val uriHandler = LocalUriHandler.current
    val openHealth = {
        uriHandler.openUri("https://api.service.example/health")
        Unit
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = PNRedesignSpacing.screenPaddingHorizontal),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.admin_queues_title),
                style = PNRedesignTypography.blockName,
                color = colors.textNote,
            )
            PNRedesignButton(
                text = stringResource(R.string.admin_refresh),
                onClick = { onIntent(AdminIntent.RefreshOpsOverview) },
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
            )
        }

        // The spinner replaces the cards only when nothing has loaded yet. During a refresh with
        // an earlier overview, the old cards stay on screen.
        if (state.opsLoading && state.opsOverview == null) {
            PNLoadingIndicator(style = LoadingStyle.PulseGlow)
            // Returning from the Column lambda skips the cards and the quick actions too. The
            // header row with the refresh button is already drawn, so a reload can still be
            // requested.
            return@Column
        }

        // Reaching here with a null overview means it is not loading and nothing has arrived, so
        // the empty-state text is shown instead.
        val overview = state.opsOverview
        if (overview == null) {
            Text(
                text = stringResource(R.string.admin_no_data_yet),
                color = colors.textNote,
            )
            return@Column
        }

        // Each queue card is drawn only when its queue is non-null, so a missing queue leaves no
        // empty card behind.
        overview.queues.tasks?.let { tasks ->
            OpsQueueCard(
                title = stringResource(R.string.admin_queue_tasks),
                subtitle = stringResource(
                    R.string.admin_ops_tasks_subtitle,
                    tasks.pending,
                    tasks.assigned,
                    tasks.running,
                ),
                highlight = if (tasks.failed > 0) {
                    // The highlight is passed only when failed is above zero; at zero it is null.
                    stringResource(R.string.admin_ops_tasks_failed, tasks.failed)
                } else {
                    null
                },
                onOpen = { onIntent(AdminIntent.SwitchSection(AdminSection.TASKS)) },
            )
        }

        overview.queues.campaigns?.let { campaigns ->
            OpsQueueCard(
                title = stringResource(R.string.admin_queue_campaigns),
                subtitle = stringResource(R.string.admin_ops_campaigns_subtitle, campaigns.pendingReview),
                highlight = null,
                onOpen = { onIntent(AdminIntent.SwitchSection(AdminSection.ADS)) },
            )
        }

        overview.queues.withdrawals?.let { withdrawals ->
            OpsQueueCard(
                title = stringResource(R.string.admin_queue_withdrawals),
                subtitle = stringResource(R.string.admin_ops_withdrawals_subtitle, withdrawals.pending),
                highlight = null,
                onOpen = {},
            )
        }

        // Opening this card sends two intents in order: first the MORE section, then the NODES tab
        // inside it.
        overview.queues.nodes?.let { nodes ->
            OpsQueueCard(
                title = stringResource(R.string.admin_queue_nodes),
                subtitle = stringResource(
                    R.string.admin_ops_nodes_subtitle,
                    nodes.online,
                    nodes.busy,
                    nodes.maintenance,
                ),
                highlight = if (nodes.offline > 0) {
                    // As with failed tasks, the offline count is highlighted only when it is above
                    // zero.
                    stringResource(R.string.admin_ops_nodes_offline, nodes.offline)
                } else {
                    null
                },
                onOpen = {
                    onIntent(AdminIntent.SwitchSection(AdminSection.MORE))
                    onIntent(AdminIntent.SelectMoreTab(AdminTab.NODES))
                },
            )
        }

        // This adds to the Column's 8.dp spacing, giving a wider gap before the quick actions.
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.admin_quick_actions),
            style = PNRedesignTypography.blockName,
            color = colors.textNote,
        )
        OpsQuickActionRow(
            label = stringResource(R.string.admin_api_health),
            onClick = openHealth,
        )
    }
}
