package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.data.repository.ExchangeStopPhase
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Live simple-mode orders for the bound actor: the draft (in simple mode), the preview and
 * confirmation of one attempt, what became of it, and the market's open and past orders.
 */
@Composable
internal fun SimpleLiveSection(
    state: ReadOnlyOrdersState,
    labels: ReadOnlyOrderLabels,
    modeReady: Boolean,
    inputRevision: Long,
    currentInputRevision: () -> Long,
    viewModel: ReadOnlyOrdersViewModel,
    guard: (() -> Unit) -> Unit,
    onOpenSupport: () -> Unit,
    onLogin: () -> Unit,
) {
    val palette = PNSemanticTheme.colors
    val live = state.live ?: return
    when (state.simpleView) {
        SimpleView.PRACTICE -> Unit
        SimpleView.BOOTSTRAP -> Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CircularProgressIndicator()
            Text(stringResource(R.string.exchange_simple_bootstrap), color = palette.textSecondary, style = PNRedesignTypography.hint)
        }
        SimpleView.CATALOG_ERROR -> Column {
            Text(stringResource(R.string.exchange_simple_catalog_error), color = palette.warning, style = PNRedesignTypography.hint)
            TextButton(onClick = viewModel::reloadLive) { Text(stringResource(R.string.exchange_simple_refresh_markets)) }
        }
        SimpleView.NO_MARKETS ->
            Text(stringResource(R.string.exchange_simple_no_markets), color = palette.textSecondary, style = PNRedesignTypography.hint)
        SimpleView.MARKET_UNAVAILABLE ->
            Text(stringResource(R.string.exchange_simple_unavailable), color = palette.warning, style = PNRedesignTypography.hint)
        SimpleView.LIVE -> {
            PNRedesignBlock(title = live.market?.symbol ?: labels.title, titleMaxLines = 2) {
                if (live.accountError) {
                    Text(stringResource(R.string.exchange_simple_account_error), color = palette.warning, style = PNRedesignTypography.hint)
                }
                // In light mode the form is already shown above this section.
                if (state.uiMode == OrdersUiMode.SIMPLE) {
                    ReadOnlyOrderForm(state, viewModel, modeReady, state.actorId, state.uiMode, labels)
                }
                live.reason?.let {
                    Text(stringResource(simpleReasonRes(it)), color = palette.error, style = PNRedesignTypography.hint)
                }
                simpleAttemptRes(live)?.let {
                    Text(stringResource(it), color = palette.textPrimary, style = PNRedesignTypography.infoNote)
                }
                if (live.attempt == SimpleLiveAttempt.ACCEPTED && live.orderId != null) {
                    Text(stringResource(R.string.exchange_simple_order_number, live.orderId), color = palette.textSecondary, style = PNRedesignTypography.hint)
                }
                SimpleLiveActions(live, modeReady, viewModel, guard, onOpenSupport, onLogin)
            }
            live.preview?.takeIf { live.attempt == SimpleLiveAttempt.READY }?.let { ExchangePreviewBlock(it) }
            SimpleLiveOrdersBlock(state, live, viewModel)
        }
    }
}

@Composable
private fun SimpleLiveActions(
    live: SimpleLiveState,
    modeReady: Boolean,
    viewModel: ReadOnlyOrdersViewModel,
    guard: (() -> Unit) -> Unit,
    onOpenSupport: () -> Unit,
    onLogin: () -> Unit,
) {
    val wide = Modifier.fillMaxWidth()
    when (live.attempt) {
        SimpleLiveAttempt.NONE, SimpleLiveAttempt.PREVIEWING, SimpleLiveAttempt.READY, SimpleLiveAttempt.EXPIRED -> {
            PNRedesignButton(
                text = stringResource(R.string.exchange_simple_check_order),
                onClick = { guard(viewModel::previewLive) },
                modifier = wide,
                variant = if (live.attempt == SimpleLiveAttempt.READY) PNRedesignButtonVariant.Secondary else PNRedesignButtonVariant.Primary3D,
                enabled = modeReady && live.attempt != SimpleLiveAttempt.PREVIEWING && live.market?.placementOpen == true,
                isLoading = live.attempt == SimpleLiveAttempt.PREVIEWING,
            )
            if (live.attempt == SimpleLiveAttempt.READY) {
                PNRedesignButton(
                    text = stringResource(R.string.exchange_simple_confirm),
                    onClick = { guard(viewModel::confirmLive) },
                    modifier = wide,
                    enabled = modeReady && live.canConfirm,
                )
            }
        }
        SimpleLiveAttempt.UNKNOWN, SimpleLiveAttempt.RESTORED, SimpleLiveAttempt.CONFLICT -> PNRedesignButton(
            text = stringResource(R.string.exchange_simple_check_result),
            onClick = viewModel::checkLiveResult,
            modifier = wide,
            enabled = !live.checking && live.pendingIntentId != null,
            isLoading = live.checking,
        )
        SimpleLiveAttempt.UNREADABLE -> PNRedesignButton(
            text = stringResource(R.string.exchange_simple_check_again),
            onClick = { viewModel.recoverLive() },
            modifier = wide,
        )
        SimpleLiveAttempt.ACCEPTED, SimpleLiveAttempt.NOT_CREATED -> PNRedesignButton(
            text = stringResource(R.string.exchange_simple_new_order),
            onClick = viewModel::newLiveOrder,
            modifier = wide,
            variant = PNRedesignButtonVariant.Secondary,
        )
        SimpleLiveAttempt.LOGIN -> PNRedesignButton(
            text = stringResource(R.string.exchange_simple_login_button),
            onClick = onLogin,
            modifier = wide,
        )
        SimpleLiveAttempt.SENDING, SimpleLiveAttempt.OTHER_ACTOR -> Unit
    }
    if (live.showSupport) {
        TextButton(onClick = onOpenSupport) { Text(stringResource(R.string.exchange_simple_write_support)) }
    }
}

@Composable
private fun SimpleLiveOrdersBlock(state: ReadOnlyOrdersState, live: SimpleLiveState, viewModel: ReadOnlyOrdersViewModel) {
    val palette = PNSemanticTheme.colors
    val orders = live.orders
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        FilterChip(
            selected = !orders.showHistory,
            onClick = { viewModel.showLiveHistory(false) },
            label = { Text(stringResource(R.string.exchange_orders_open_tab, orders.open.size)) },
        )
        FilterChip(
            selected = orders.showHistory,
            onClick = { viewModel.showLiveHistory(true) },
            label = { Text(stringResource(R.string.exchange_orders_history_tab)) },
        )
    }
    val shown = if (orders.showHistory) orders.history else orders.open
    when {
        orders.loading && !orders.loaded ->
            Text(stringResource(R.string.exchange_simple_orders_loading), color = palette.textSecondary, style = PNRedesignTypography.hint)
        orders.error && !orders.loaded -> Column {
            Text(stringResource(R.string.exchange_simple_orders_error), color = palette.warning, style = PNRedesignTypography.hint)
            TextButton(onClick = { viewModel.loadLiveOrders() }) { Text(stringResource(R.string.exchange_simple_refresh)) }
        }
        shown.isEmpty() ->
            Text(stringResource(R.string.exchange_simple_orders_empty), color = palette.textSecondary, style = PNRedesignTypography.hint)
        else -> shown.forEach { order ->
            ExchangeOrderRow(
                order = order,
                canCancel = !orders.showHistory && currentCancelableRow(state, order.orderId) != null,
                isCancelling = orders.cancellingOrderId == order.orderId,
                onCancel = { viewModel.reviewLiveCancel(order) },
            )
            orders.stopPhases[order.orderId]?.let {
                Text(stringResource(stopPhaseRes(it)), color = palette.textSecondary, style = PNRedesignTypography.hint)
            }
            if (live.cancelReview?.orderId == order.orderId) {
                Text(stringResource(R.string.exchange_simple_cancel_review), color = palette.textPrimary, style = PNRedesignTypography.infoNote)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    PNRedesignButton(text = stringResource(R.string.exchange_simple_cancel_confirm), onClick = viewModel::confirmLiveCancel)
                    TextButton(onClick = viewModel::dismissLiveCancel) { Text(stringResource(R.string.exchange_simple_back)) }
                }
            }
        }
    }
}

/** What became of recent cancels: an overall note and one dismissible line per order. */
@Composable
internal fun CancelRecoveryNotice(live: SimpleLiveState, onRemove: (String) -> Unit) {
    val outcomes = live.orders.cancelOutcome
    if (outcomes.isEmpty() && live.cancelRecovery == null) return
    val palette = PNSemanticTheme.colors
    PNRedesignBlock {
        live.cancelRecovery?.let {
            Text(stringResource(cancelOutcomeRes(it)), color = palette.warning, style = PNRedesignTypography.infoNote)
        }
        outcomes.forEach { (orderId, outcome) ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "${stringResource(cancelOutcomeRes(outcome))} · ${orderId.take(8)}",
                    Modifier.weight(1f),
                    color = palette.textSecondary,
                    style = PNRedesignTypography.hint,
                )
                TextButton(onClick = { onRemove(orderId) }) { Text(stringResource(R.string.exchange_simple_back)) }
            }
        }
    }
}

private fun simpleReasonRes(reason: String): Int = when (reason) {
    "need_input" -> R.string.exchange_simple_need_input
    "type_unavailable" -> R.string.exchange_simple_type_unavailable
    "exchange_attempt_save_failed" -> R.string.exchange_simple_save_failed
    else -> exchangeOrderErrorMessageRes(reason)
}

private fun simpleAttemptRes(live: SimpleLiveState): Int? = when (live.attempt) {
    SimpleLiveAttempt.NONE -> null
    SimpleLiveAttempt.PREVIEWING -> R.string.exchange_simple_checking
    SimpleLiveAttempt.READY -> R.string.exchange_simple_preview_ready
    SimpleLiveAttempt.EXPIRED -> R.string.exchange_simple_preview_expired
    SimpleLiveAttempt.SENDING -> R.string.exchange_simple_sending
    SimpleLiveAttempt.UNKNOWN -> R.string.exchange_simple_unknown
    SimpleLiveAttempt.RESTORED -> R.string.exchange_simple_restored
    SimpleLiveAttempt.UNREADABLE ->
        if (live.showSupport) R.string.exchange_simple_record_unreadable_support else R.string.exchange_simple_record_unreadable
    SimpleLiveAttempt.ACCEPTED -> R.string.exchange_simple_accepted
    SimpleLiveAttempt.NOT_CREATED -> R.string.exchange_simple_not_created_fallback
    SimpleLiveAttempt.CONFLICT -> R.string.exchange_simple_conflict
    SimpleLiveAttempt.LOGIN -> if (live.loginWithPending) R.string.exchange_simple_login_pending else R.string.exchange_simple_login
    SimpleLiveAttempt.OTHER_ACTOR -> R.string.exchange_simple_other_actor
}

private fun cancelOutcomeRes(outcome: SimpleCancelOutcome): Int = when (outcome) {
    SimpleCancelOutcome.REQUESTED -> R.string.exchange_simple_cancel_requested
    SimpleCancelOutcome.UNKNOWN -> R.string.exchange_simple_cancel_unknown
    SimpleCancelOutcome.REFUSED -> R.string.exchange_simple_cancel_refused
    SimpleCancelOutcome.CHANGED -> R.string.exchange_simple_cancel_changed
    SimpleCancelOutcome.RESOLVED -> R.string.exchange_simple_status_cancelled
}

private fun stopPhaseRes(view: SimpleStopPhaseView): Int = when (view) {
    SimpleStopPhaseView.Unknown -> R.string.exchange_simple_stop_phase_unknown
    is SimpleStopPhaseView.Known -> when (view.phase) {
        ExchangeStopPhase.WAITING_CONDITION -> R.string.exchange_simple_stop_waiting_condition
        ExchangeStopPhase.WAITING_DATA -> R.string.exchange_simple_stop_waiting_data
        ExchangeStopPhase.TRIGGERED -> R.string.exchange_simple_stop_triggered
    }
}
