package com.raldenor.feature.admin.tabs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldenor.core.designsystem.component.LoadingStyle
import com.raldenor.core.designsystem.component.PNLoadingIndicator
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignChip
import com.raldenor.core.designsystem.component.redesign.PNRedesignTab
import com.raldenor.core.designsystem.component.redesign.PNRedesignTabRow
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.LocalPNRedesignColors
import com.raldenor.core.designsystem.theme.PNRedesignColorScheme
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.feature.admin.AdminIntent
import com.raldenor.feature.admin.AdminNode
import com.raldenor.feature.admin.AdminState
import com.raldenor.feature.admin.MessageTarget
import com.raldenor.feature.admin.NodeStatusFilter
import com.raldenor.feature.admin.R
import com.raldenor.feature.admin.SupportQueueItem
import com.raldenor.feature.admin.tabs.shared.StatusBadge
import kotlinx.coroutines.launch

// ── Shared pieces ────────────────────────────────────────────────────────────

@Composable
private fun CenteredLoading() {
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        PNLoadingIndicator(style = LoadingStyle.PulseGlow)
    }
}

@Composable
private fun EmptyNote(text: String) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        style = PNRedesignTypography.infoNote,
        color = LocalPNRedesignColors.current.textNote,
    )
}

@Composable
private fun LabelValue(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(label, modifier = Modifier.weight(1f), style = PNRedesignTypography.hint, color = LocalPNRedesignColors.current.textNote)
        Text(value, style = PNRedesignTypography.infoNote, color = LocalPNRedesignColors.current.textPrimary)
    }
}

// ── Nodes ────────────────────────────────────────────────────────────────────

/** Node list with search and status filter; a card opens the node's details. */
@Composable
fun NodesTab(
    state: AdminState,
    onIntent: (AdminIntent) -> Unit,
) {
    LaunchedEffect(Unit) { if (state.nodes.isEmpty()) onIntent(AdminIntent.LoadNodes) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            PNRedesignTextField(
                value = state.nodeSearchQuery,
                onValueChange = { onIntent(AdminIntent.SearchNodes(it)) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = stringResource(R.string.admin_search_nodes),
                singleLine = true,
            )
        }
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(NodeStatusFilter.entries) { filter ->
                    PNRedesignChip(
                        text = filter.name,
                        selected = state.nodeStatusFilter == filter,
                        onClick = { onIntent(AdminIntent.FilterNodes(filter)) },
                    )
                }
            }
        }
        when {
            state.nodesLoading && state.nodes.isEmpty() -> item { CenteredLoading() }
            state.nodes.isEmpty() -> item { EmptyNote(stringResource(R.string.admin_common_not_set)) }
            else -> items(state.nodes, key = { it.id }) { node -> NodeCard(node, onIntent) }
        }
    }
}

@Composable
private fun NodeCard(node: AdminNode, onIntent: (AdminIntent) -> Unit) {
    PNRedesignBlock(modifier = Modifier.fillMaxWidth().clickable { onIntent(AdminIntent.ViewNodeDetails(node.id)) }) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                node.deviceModel,
                modifier = Modifier.weight(1f),
                style = PNRedesignTypography.blockName,
                color = LocalPNRedesignColors.current.textPrimary,
            )
            StatusBadge(node.status)
        }
        LabelValue(stringResource(R.string.admin_nodes_id), node.id.take(8))
        LabelValue(
            stringResource(R.string.admin_nodes_specs),
            "${node.cpuCores} CPU · ${node.ramMb} MB RAM · ${node.storageMb} MB",
        )
        LabelValue(stringResource(R.string.admin_nodes_tasks_ratio), "${node.tasksCompleted}/${node.tasksFailed}")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PNRedesignButton(
                text = stringResource(R.string.admin_nodes_view_user),
                onClick = { onIntent(AdminIntent.ViewUserDetails(node.userId)) },
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
            )
            PNRedesignButton(
                text = stringResource(R.string.admin_common_disconnect),
                onClick = { onIntent(AdminIntent.ForceDisconnectNode(node.id)) },
                variant = PNRedesignButtonVariant.Text,
                size = PNRedesignButtonSize.Sm,
            )
        }
    }
}

// ── Messaging (push broadcast and admin DMs) ─────────────────────────────────

/** Sub-tab 0 sends a push broadcast, sub-tab 1 is a direct conversation with one user. */
@Composable
fun MessagingTab(
    state: AdminState,
    onIntent: (AdminIntent) -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        PNRedesignTabRow(selectedTabIndex = state.messagingSubTab) {
            PNRedesignTab(
                selected = state.messagingSubTab == 0,
                onClick = { onIntent(AdminIntent.ChangeMessagingSubTab(0)) },
                text = stringResource(R.string.admin_messaging_broadcast),
            )
            PNRedesignTab(
                selected = state.messagingSubTab == 1,
                onClick = { onIntent(AdminIntent.ChangeMessagingSubTab(1)) },
                text = stringResource(R.string.admin_messaging_dm),
            )
        }
        if (state.messagingSubTab == 0) BroadcastPane(state, onIntent) else DmPane(state, onIntent)
    }

    if (state.showSendConfirmDialog) {
        AlertDialog(
            onDismissRequest = { onIntent(AdminIntent.DismissSendConfirmDialog) },
            title = { Text(stringResource(R.string.admin_messaging_confirm_title)) },
            text = { Text(stringResource(R.string.admin_messaging_confirm_body, state.previewRecipientCount)) },
            confirmButton = {
                TextButton(onClick = { onIntent(AdminIntent.ConfirmSendMessage) }) {
                    Text(stringResource(R.string.admin_messaging_confirm_send))
                }
            },
            dismissButton = {
                TextButton(onClick = { onIntent(AdminIntent.DismissSendConfirmDialog) }) {
                    Text(stringResource(R.string.admin_common_cancel))
                }
            },
        )
    }
}

@Composable
private fun BroadcastPane(state: AdminState, onIntent: (AdminIntent) -> Unit) {
    val coolingDown = System.currentTimeMillis() < state.sendCooldownUntil
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { Text(stringResource(R.string.admin_messaging_audience), style = PNRedesignTypography.blockName) }
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(MessageTarget.entries) { target ->
                    PNRedesignChip(
                        text = stringResource(
                            when (target) {
                                MessageTarget.ALL_USERS -> R.string.admin_messaging_target_all
                                MessageTarget.ACTIVE_USERS -> R.string.admin_messaging_target_active
                                MessageTarget.SEGMENT -> R.string.admin_messaging_target_segment
                                MessageTarget.SELECTED_USERS -> R.string.admin_messaging_target_selected
                            },
                        ),
                        selected = state.messageTarget == target,
                        onClick = { onIntent(AdminIntent.SetMessageTarget(target)) },
                    )
                }
            }
        }
        if (state.messageTarget == MessageTarget.SEGMENT) {
            item {
                if (state.segments.isEmpty()) {
                    EmptyNote(stringResource(R.string.admin_messaging_no_segments))
                } else {
                    SegmentSelector(
                        segments = state.segments,
                        selectedSegmentId = state.pushTargetSegmentId,
                        onSegmentSelected = { onIntent(AdminIntent.SetPushTargetSegment(it)) },
                    )
                }
            }
        }
        if (state.messageTarget == MessageTarget.SELECTED_USERS) {
            item { Text(stringResource(R.string.admin_messaging_audience_selected, state.selectedUserIds.size), style = PNRedesignTypography.hint) }
            items(state.users, key = { it.id }) { user ->
                PNRedesignChip(
                    text = user.username,
                    selected = user.id in state.selectedUserIds,
                    onClick = { onIntent(AdminIntent.ToggleUserSelection(user.id)) },
                )
            }
        }
        item {
            PNRedesignTextField(
                value = state.messageText,
                onValueChange = { onIntent(AdminIntent.UpdateMessageText(it)) },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.admin_enter_message),
            )
        }
        item {
            PNRedesignTextField(
                value = state.pushImageUrl,
                onValueChange = { onIntent(AdminIntent.UpdatePushImageUrl(it)) },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.admin_messaging_image_url),
                singleLine = true,
            )
        }
        item {
            PNRedesignTextField(
                value = state.pushActionUrl,
                onValueChange = { onIntent(AdminIntent.UpdatePushActionUrl(it)) },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.admin_messaging_action_url),
                singleLine = true,
            )
        }
        item {
            // Free text in the format the backend accepts (ISO-8601); blank sends immediately.
            PNRedesignTextField(
                value = state.pushScheduleAt,
                onValueChange = { onIntent(AdminIntent.UpdatePushScheduleAt(it)) },
                modifier = Modifier.fillMaxWidth(),
                label = stringResource(R.string.admin_messaging_schedule),
                placeholder = "2026-01-01T12:00:00Z",
                singleLine = true,
            )
        }
        if (coolingDown) {
            item { Text(stringResource(R.string.admin_messaging_cooldown), style = PNRedesignTypography.hint) }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                PNRedesignButton(
                    text = stringResource(R.string.admin_messaging_preview_send),
                    onClick = { onIntent(AdminIntent.PreviewMessage) },
                    enabled = !state.isSendingMessage && !coolingDown && state.messageText.isNotBlank(),
                    isLoading = state.isSendingMessage,
                    modifier = Modifier.weight(1f),
                )
                PNRedesignButton(
                    text = stringResource(R.string.admin_common_clear),
                    onClick = { onIntent(AdminIntent.ClearMessage) },
                    variant = PNRedesignButtonVariant.Secondary,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
private fun DmPane(state: AdminState, onIntent: (AdminIntent) -> Unit) {
    val colors = LocalPNRedesignColors.current
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PNRedesignTextField(
                value = state.dmTargetUserId,
                onValueChange = { onIntent(AdminIntent.UpdateDmTargetUserId(it)) },
                modifier = Modifier.weight(1f),
                label = stringResource(R.string.admin_dm_target_user_id),
                singleLine = true,
            )
            PNRedesignButton(
                text = stringResource(if (state.dmLoading) R.string.admin_dm_opening else R.string.admin_dm_open),
                onClick = { onIntent(AdminIntent.StartDmConversation) },
                enabled = state.dmTargetUserId.isNotBlank() && !state.dmLoading,
                size = PNRedesignButtonSize.Sm,
            )
        }
        if (state.dmConversationId.isNotBlank()) {
            Text(stringResource(R.string.admin_dm_conversation, state.dmConversationId.take(8)), style = PNRedesignTypography.hint, color = colors.textNote)
        }
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (state.dmMessages.isEmpty()) {
                item { EmptyNote(stringResource(R.string.admin_dm_no_messages)) }
            }
            items(state.dmMessages, key = { it.id }) { msg ->
                val mine = msg.senderRole != "user"
                Column(Modifier.fillMaxWidth(), horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
                    PNRedesignBlock {
                        Text(
                            msg.textContent ?: stringResource(R.string.admin_messaging_attachment),
                            style = PNRedesignTypography.infoNote,
                            color = colors.textPrimary,
                        )
                    }
                    Text(msg.createdAt, style = PNRedesignTypography.hint, color = colors.textNote)
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            PNRedesignTextField(
                value = state.dmDraftText,
                onValueChange = { onIntent(AdminIntent.UpdateDmDraftText(it)) },
                modifier = Modifier.weight(1f),
                placeholder = stringResource(R.string.admin_dm_message_text),
                enabled = state.dmConversationId.isNotBlank(),
            )
            PNRedesignButton(
                text = stringResource(if (state.dmSending) R.string.admin_common_sending else R.string.admin_common_send),
                onClick = { onIntent(AdminIntent.SendDmMessage) },
                enabled = state.dmConversationId.isNotBlank() && state.dmDraftText.isNotBlank() && !state.dmSending,
                size = PNRedesignButtonSize.Sm,
            )
        }
    }
}

// ── Finance ──────────────────────────────────────────────────────────────────

/** Overview figures, then withdrawals, transfers and provider payouts, each with its actions. */
@Composable
fun FinanceTab(
    state: AdminState,
    onIntent: (AdminIntent) -> Unit,
) {
    LaunchedEffect(Unit) { if (state.financeOverview == null) onIntent(AdminIntent.LoadFinance) }
    Column(Modifier.fillMaxSize()) {
        state.financeOverview?.let { o ->
            PNRedesignBlock(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                LabelValue(stringResource(R.string.admin_finance_overview_total_volume_24h), "%.2f".format(o.volumeToday))
                LabelValue(stringResource(R.string.admin_finance_overview_pending_withdrawals), o.pendingWithdrawals.toString())
                LabelValue(stringResource(R.string.admin_finance_overview_pending_transfers), o.pendingTransfers.toString())
                LabelValue(stringResource(R.string.admin_finance_overview_total_fees_24h), "${o.approvedToday} / ${o.failedToday}")
            }
        }
        PNRedesignTabRow(selectedTabIndex = state.financeSubTab) {
            listOf(
                R.string.admin_finance_sub_withdrawals,
                R.string.admin_finance_sub_transfers,
                R.string.admin_finance_sub_providers,
            ).forEachIndexed { index, label ->
                PNRedesignTab(
                    selected = state.financeSubTab == index,
                    onClick = { onIntent(AdminIntent.SetFinanceSubTab(index)) },
                    text = stringResource(label),
                )
            }
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            when (state.financeSubTab) {
                0 -> {
                    item {
                        FinanceFilterRow(state.financeWithdrawalFilter) { onIntent(AdminIntent.SetWithdrawalFilter(it)) }
                    }
                    when {
                        state.financeIsLoadingWithdrawals && state.financeWithdrawals.isEmpty() -> item { CenteredLoading() }
                        state.financeWithdrawals.isEmpty() -> item { EmptyNote(stringResource(R.string.admin_finance_empty_withdrawals)) }
                        else -> items(state.financeWithdrawals, key = { it.id }) { w ->
                            PNRedesignBlock(Modifier.fillMaxWidth()) {
                                LabelValue(stringResource(R.string.admin_finance_withdrawal_user), w.userEmail)
                                LabelValue(stringResource(R.string.admin_finance_withdrawal_amount), "${w.amount} ${w.currency}")
                                LabelValue(stringResource(R.string.admin_finance_withdrawal_status), w.status)
                                LabelValue(stringResource(R.string.admin_finance_withdrawal_created), w.requestedAt)
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    FinanceAction(R.string.admin_finance_action_retry) {
                                        onIntent(AdminIntent.OpenFinanceConfirmDialog(w.id, "retry", "withdrawal"))
                                    }
                                    FinanceAction(R.string.admin_finance_action_reject) {
                                        onIntent(AdminIntent.OpenFinanceRejectDialog(w.id, "withdrawal"))
                                    }
                                }
                            }
                        }
                    }
                }
                1 -> {
                    item {
                        FinanceFilterRow(state.financeTransferFilter) { onIntent(AdminIntent.SetTransferFilter(it)) }
                    }
                    when {
                        state.financeIsLoadingTransfers && state.financeTransfers.isEmpty() -> item { CenteredLoading() }
                        state.financeTransfers.isEmpty() -> item { EmptyNote(stringResource(R.string.admin_finance_empty_transfers)) }
                        else -> items(state.financeTransfers, key = { it.id }) { t ->
                            PNRedesignBlock(Modifier.fillMaxWidth()) {
                                LabelValue(stringResource(R.string.admin_finance_transfer_from), t.fromUserEmail)
                                LabelValue(stringResource(R.string.admin_finance_transfer_to), t.toUserEmail)
                                LabelValue(stringResource(R.string.admin_finance_transfer_amount), "${t.amount} ${t.asset}")
                                LabelValue(stringResource(R.string.admin_finance_transfer_type), t.status)
                                LabelValue(stringResource(R.string.admin_finance_transfer_created), t.createdAt)
                                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                    FinanceAction(R.string.admin_finance_action_approve) {
                                        onIntent(AdminIntent.OpenFinanceConfirmDialog(t.id, "approve", "transfer"))
                                    }
                                    FinanceAction(R.string.admin_finance_action_reject) {
                                        onIntent(AdminIntent.OpenFinanceRejectDialog(t.id, "transfer"))
                                    }
                                    if (t.canReverse) {
                                        FinanceAction(R.string.admin_finance_action_reverse) {
                                            onIntent(AdminIntent.OpenFinanceConfirmDialog(t.id, "reverse", "transfer"))
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else -> when {
                    state.financeIsLoadingProviders && state.financeProviderWithdrawals.isEmpty() -> item { CenteredLoading() }
                    state.financeProviderWithdrawals.isEmpty() -> item { EmptyNote(stringResource(R.string.admin_finance_empty_providers)) }
                    else -> items(state.financeProviderWithdrawals, key = { it.id }) { p ->
                        PNRedesignBlock(Modifier.fillMaxWidth()) {
                            LabelValue(stringResource(R.string.admin_finance_provider_node), p.providerEmail)
                            LabelValue(stringResource(R.string.admin_finance_provider_amount), p.amount.toString())
                            LabelValue(stringResource(R.string.admin_finance_provider_status), p.status)
                            LabelValue(stringResource(R.string.admin_finance_provider_created), p.requestedAt)
                        }
                    }
                }
            }
        }
    }

    if (state.financeShowConfirmDialog) {
        AlertDialog(
            onDismissRequest = { onIntent(AdminIntent.DismissFinanceDialogs) },
            title = { Text(stringResource(R.string.admin_finance_confirm_title)) },
            text = { Text(stringResource(R.string.admin_finance_confirm_body, state.financePendingAction.orEmpty())) },
            confirmButton = {
                TextButton(onClick = { onIntent(AdminIntent.ExecuteFinanceAction) }) {
                    Text(stringResource(R.string.admin_common_apply))
                }
            },
            dismissButton = {
                TextButton(onClick = { onIntent(AdminIntent.DismissFinanceDialogs) }) {
                    Text(stringResource(R.string.admin_common_cancel))
                }
            },
        )
    }
    if (state.financeShowRejectDialog) {
        AlertDialog(
            onDismissRequest = { onIntent(AdminIntent.DismissFinanceDialogs) },
            title = { Text(stringResource(R.string.admin_finance_reject_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.admin_finance_reject_prompt))
                    PNRedesignTextField(
                        value = state.financeRejectReason,
                        onValueChange = { onIntent(AdminIntent.SetFinanceRejectReason(it)) },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = stringResource(R.string.admin_finance_reject_placeholder),
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = { onIntent(AdminIntent.ExecuteFinanceAction) },
                    enabled = state.financeRejectReason.isNotBlank(),
                ) { Text(stringResource(R.string.admin_finance_action_reject)) }
            },
            dismissButton = {
                TextButton(onClick = { onIntent(AdminIntent.DismissFinanceDialogs) }) {
                    Text(stringResource(R.string.admin_common_cancel))
                }
            },
        )
    }
}

@Composable
private fun FinanceFilterRow(selected: String?, onSelect: (String?) -> Unit) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items(
            listOf(
                null to R.string.admin_finance_filter_all,
                "pending" to R.string.admin_finance_filter_pending,
                "approved" to R.string.admin_finance_filter_approved,
                "rejected" to R.string.admin_finance_filter_rejected,
                "completed" to R.string.admin_finance_filter_completed,
                "failed" to R.string.admin_finance_filter_failed,
            ),
        ) { (value, label) ->
            PNRedesignChip(text = stringResource(label), selected = selected == value, onClick = { onSelect(value) })
        }
    }
}

@Composable
private fun FinanceAction(label: Int, onClick: () -> Unit) {
    PNRedesignButton(
        text = stringResource(label),
        onClick = onClick,
        variant = PNRedesignButtonVariant.Text,
        size = PNRedesignButtonSize.Sm,
    )
}

// ── Support ──────────────────────────────────────────────────────────────────

/** One queue filter chip: the value sent with ChangeQueueFilter and its label. */
data class SupportFilterOption(val value: String, val labelRes: Int)

internal val FILTER_OPTIONS = listOf(
    SupportFilterOption("all", R.string.admin_support_filter_all),
    SupportFilterOption("open", R.string.admin_support_filter_open),
    SupportFilterOption("in_progress", R.string.admin_support_filter_in_progress),
    SupportFilterOption("closed", R.string.admin_support_filter_closed),
)

@Composable
internal fun SupportTabFilterItems(
    filterOption: SupportFilterOption,
    state: AdminState,
    colors: PNRedesignColorScheme,
    onIntent: (AdminIntent) -> Unit,
) {
    PNRedesignChip(
        text = stringResource(filterOption.labelRes),
        selected = state.selectedQueueFilter == filterOption.value,
        onClick = { onIntent(AdminIntent.ChangeQueueFilter(filterOption.value)) },
    )
}

/**
 * Support queue with KPIs and filters. A ticket opens a sheet to assign it to an agent or close
 * it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SupportTab(
    state: AdminState,
    onIntent: (AdminIntent) -> Unit,
) {
    val colors = LocalPNRedesignColors.current
    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState()
    val selectedTicket = remember { mutableStateOf<SupportQueueItem?>(null) }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                PNRedesignBlock(Modifier.weight(1f)) { LabelValue(stringResource(R.string.admin_support_kpi_open), state.supportQueue.count { it.supportStatus == "open" }.toString()) }
                PNRedesignBlock(Modifier.weight(1f)) { LabelValue(stringResource(R.string.admin_support_kpi_total), state.supportQueueTotal.toString()) }
                PNRedesignBlock(Modifier.weight(1f)) { LabelValue(stringResource(R.string.admin_support_kpi_agents), state.agents.count { it.isOnline }.toString()) }
            }
        }
        item { with(SupportTabRowContent(state, colors, onIntent)) { invoke() } }
        when {
            state.supportQueueLoading && state.supportQueue.isEmpty() -> item { CenteredLoading() }
            state.supportQueue.isEmpty() -> item { EmptyNote(stringResource(R.string.admin_support_empty)) }
            else -> items(state.supportQueue, key = { it.id }) { ticket ->
                PNRedesignBlock(Modifier.fillMaxWidth().clickable(onClick = SupportTabTicketClick(ticket, scope, selectedTicket, sheetState))) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            ticket.subject ?: stringResource(R.string.admin_support_no_subject),
                            modifier = Modifier.weight(1f),
                            style = PNRedesignTypography.blockName,
                            color = colors.textPrimary,
                        )
                        StatusBadge(ticket.supportStatus)
                    }
                    LabelValue(
                        stringResource(R.string.admin_support_detail_assigned),
                        ticket.assignedTo ?: stringResource(R.string.admin_support_unassigned),
                    )
                    if (ticket.unreadCount > 0) {
                        Text(stringResource(R.string.admin_messaging_unread, ticket.unreadCount), style = PNRedesignTypography.hint, color = colors.primaryCyan)
                    }
                }
            }
        }
    }

    selectedTicket.value?.let { ticket ->
        ModalBottomSheet(
            onDismissRequest = {
                scope.launch { hideSheetOnDismiss(sheetState) }.invokeOnCompletion { selectedTicket.value = null }
            },
            sheetState = sheetState,
        ) {
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(ticket.subject ?: stringResource(R.string.admin_support_no_subject), style = PNRedesignTypography.blockName, fontWeight = FontWeight.Bold)
                LabelValue(stringResource(R.string.admin_support_detail_created), ticket.createdAt)
                LabelValue(stringResource(R.string.admin_support_detail_last_message), ticket.lastMessageAt ?: "—")
                Text(stringResource(R.string.admin_assign_title), style = PNRedesignTypography.hint)
                if (state.agents.isEmpty()) EmptyNote(stringResource(R.string.admin_agents_empty))
                state.agents.forEach { agent ->
                    PNRedesignChip(
                        text = agent.displayName ?: stringResource(R.string.admin_messaging_agent_fallback),
                        selected = ticket.assignedTo == agent.userId,
                        onClick = {
                            onIntent(AdminIntent.AssignTicket(ticket.id, agent.id))
                            scope.launch { hideSheetOnSave(sheetState) }.invokeOnCompletion { selectedTicket.value = null }
                        },
                    )
                }
                Spacer(Modifier.height(8.dp))
                if (ticket.supportStatus == "closed") {
                    Text(stringResource(R.string.admin_support_already_closed), style = PNRedesignTypography.hint)
                } else {
                    PNRedesignButton(
                        text = stringResource(R.string.admin_support_close_ticket),
                        onClick = {
                            onIntent(AdminIntent.ChangeTicketStatus(ticket.id, "closed"))
                            scope.launch { hideSheet(sheetState) }.invokeOnCompletion { selectedTicket.value = null }
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}
