package com.raldenor.feature.agentcabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignLoadingIndicator
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.domain.marketplace.model.ServerInstance

// The servers, orders, reviews and tasks tabs of the agent cabinet. Each shows a spinner while
// loading, the error with a retry, an empty line, or one block per item.

@Composable
private fun AgentTabState(
    t: Palette,
    isLoading: Boolean,
    error: String?,
    isEmpty: Boolean,
    emptyText: String,
    onRetry: () -> Unit,
    content: @Composable () -> Unit,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
        when {
            isLoading -> PNRedesignLoadingIndicator()
            error != null -> {
                Text(error, color = t.textSecondary, style = PNRedesignTypography.hint)
                PNRedesignButton(text = stringResource(R.string.agent_retry_label), onClick = onRetry, size = PNRedesignButtonSize.Sm)
            }
            isEmpty -> Text(emptyText, color = t.textMuted, style = PNRedesignTypography.hint)
            else -> content()
        }
    }
}

@Composable
private fun AgentServerBlock(t: Palette, server: ServerInstance, actions: @Composable () -> Unit = {}) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = server.displayName) {
        Text(server.status.value, color = t.textSecondary, style = PNRedesignTypography.hint)
        Text("${server.config.ramMb} MB · ${server.config.storageGb} GB · ${server.config.cpuPercent}% CPU", color = t.textMuted, style = PNRedesignTypography.hint)
        actions()
    }
}

@Composable
internal fun AgentServersTab(t: Palette, state: AgentCabinetState, onRetry: () -> Unit) {
    AgentTabState(t, state.isServersLoading, state.serversError, state.servers.isEmpty(), stringResource(R.string.agent_empty_servers), onRetry) {
        state.servers.forEach { AgentServerBlock(t, it) }
    }
}

@Composable
internal fun AgentOrdersTab(t: Palette, state: AgentCabinetState, onRetry: () -> Unit) {
    AgentTabState(t, state.isOrdersLoading, state.ordersError, state.orders.isEmpty(), stringResource(R.string.agent_empty_orders), onRetry) {
        state.orders.forEach { order ->
            PNRedesignBlock(modifier = Modifier.fillMaxWidth(), title = order.id.take(8)) {
                Text(order.status.name, color = t.textSecondary, style = PNRedesignTypography.hint)
            }
        }
    }
}

@Composable
internal fun AgentReviewsTab(t: Palette, state: AgentCabinetState, onRetry: () -> Unit) {
    AgentTabState(t, state.isReviewsLoading, state.reviewsError, state.reviews.isEmpty(), stringResource(R.string.agent_empty_reviews), onRetry) {
        state.reviews.forEach { review ->
            PNRedesignBlock(modifier = Modifier.fillMaxWidth()) {
                Text("★".repeat(review.rating.coerceIn(0, 5)), color = t.accent, fontWeight = FontWeight.Bold)
                review.comment?.let { Text(it, color = t.textSecondary, style = PNRedesignTypography.hint) }
            }
        }
    }
}

/** Running servers as tasks: start, stop or restart each, with the last action error on top. */
@Composable
internal fun AgentTasksTab(
    t: Palette,
    state: AgentCabinetState,
    onRetry: () -> Unit,
    onStartServer: (String) -> Unit,
    onStopServer: (String) -> Unit,
    onRestartServer: (String) -> Unit,
    onDismissError: () -> Unit,
) {
    state.taskActionError?.let { error ->
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(error, color = t.textSecondary, style = PNRedesignTypography.hint, modifier = Modifier.weight(1f))
            PNRedesignButton(text = "OK", onClick = onDismissError, variant = PNRedesignButtonVariant.Text, size = PNRedesignButtonSize.Sm)
        }
    }
    AgentTabState(t, state.isServersLoading, state.serversError, state.servers.isEmpty(), stringResource(R.string.agent_tasks_empty), onRetry) {
        state.servers.forEach { server ->
            val busy = state.actioningServerId == server.id
            AgentServerBlock(t, server) {
                Row(horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall)) {
                    if (server.canStart) {
                        PNRedesignButton(text = stringResource(R.string.agent_tasks_start), onClick = { onStartServer(server.id) }, size = PNRedesignButtonSize.Sm, enabled = !busy, isLoading = busy)
                    }
                    if (server.canStop) {
                        PNRedesignButton(text = stringResource(R.string.agent_tasks_stop), onClick = { onStopServer(server.id) }, size = PNRedesignButtonSize.Sm, enabled = !busy)
                    }
                    if (server.canRestart) {
                        PNRedesignButton(text = stringResource(R.string.agent_tasks_restart), onClick = { onRestartServer(server.id) }, size = PNRedesignButtonSize.Sm, enabled = !busy)
                    }
                }
            }
        }
    }
}
