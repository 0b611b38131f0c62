/*
 * Renders the order-entry form inside a column: order-type chips, buy/sell chips, an amount field,
 * optional price and trigger fields, and a close button for practice view. Every edit goes through
 * withCurrentDraft, so the view model's withDraftForMode receives the actor, readiness and display
 * mode before the specific update such as selectType or editAmount runs. Most callbacks are
 * remembered with the current state among the keys, so each new state instance yields fresh
 * lambdas that capture it. The draft type's hasPrice and hasTrigger flags decide which extra
 * fields appear. LightOrdersContent reuses the whole form in LIGHT mode.
 */
@file:OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class)

package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField

/**
 * Layout order is fixed: type column, side row, amount, then price and trigger only when the draft
 * type needs them, then the practice-only close button.
 */
@Composable
internal fun ColumnScope.ReadOnlyOrderForm(
    state: ReadOnlyOrdersState,
    viewModel: ReadOnlyOrdersViewModel,
    modeReady: Boolean,
    actorId: String?,
    displayMode: OrdersUiMode,
    labels: ReadOnlyOrderLabels,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The when below is exhaustive, so adding an order type enum entry forces a matching label
        // here; chips appear in enum declaration order.
        ReadOnlyOrderType.entries.forEach { entry ->
            val label = when (entry) {
                ReadOnlyOrderType.MARKET -> labels.market
                ReadOnlyOrderType.LIMIT -> labels.limit
                ReadOnlyOrderType.STOP_MARKET -> labels.stopMarket
                ReadOnlyOrderType.STOP_LIMIT -> labels.stopLimit
            }

            // Including state in the remember keys rebuilds the click lambda on every state
            // change; without it the closure would keep passing the first captured state to
            // withCurrentDraft.
            FilterChip(
                selected = state.draft.type == entry,
                onClick = remember(
                    viewModel,
                    modeReady,
                    actorId,
                    state,
                    displayMode,
                    entry
                ) { { withCurrentDraft(viewModel, modeReady, actorId, state, displayMode) { viewModel.selectType(entry) } } },
                label = { Text(label) },
                modifier = Modifier.Companion.fillMaxWidth()
            )
        }
    }

    // FlowRow wraps the sell chip onto a new line when the width cannot fit both side chips.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        ReadOnlyOrderTypeChips(
            state = state,
            viewModel = viewModel,
            modeReady = modeReady,
            actorId = actorId,
            displayMode = displayMode,
            labels = labels
        )
    }

    // Label example: amount label "Amount" with market base "ABC" gives "Amount (ABC)"; with no
    // market it becomes "Amount ()".
    PNRedesignTextField(
        value = state.draft.amount,
        onValueChange = remember(viewModel, modeReady, actorId, state, displayMode) { { value: String -> withCurrentDraft(viewModel, modeReady, actorId, state, displayMode) { viewModel.editAmount(value) } } },
        label = "${labels.amount} (${state.market?.base.orEmpty()})",
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )

    // The price field and its quote-currency label are composed only for order types whose
    // hasPrice is true.
    if (state.draft.type.hasPrice) {
        PNRedesignTextField(
            value = state.draft.price,
            onValueChange = remember(viewModel, modeReady, actorId, state, displayMode) { { value: String -> withCurrentDraft(viewModel, modeReady, actorId, state, displayMode) { viewModel.editPrice(value) } } },
            label = "${labels.price} (${state.market?.quote.orEmpty()})",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
    }
    // The trigger field follows the same rule, keyed on hasTrigger, and also labels with the quote
    // currency.
    if (state.draft.type.hasTrigger) {
        PNRedesignTextField(
            value = state.draft.trigger,
            onValueChange = remember(viewModel, modeReady, actorId, state, displayMode) { { value: String -> withCurrentDraft(viewModel, modeReady, actorId, state, displayMode) { viewModel.editTrigger(value) } } },
            label = "${labels.trigger} (${state.market?.quote.orEmpty()})",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
    }

    // The close button exists only in the PRACTICE simple view and is enabled by canSubmit; its
    // remember key is just viewModel because the bound reference does not capture state.
    if (state.simpleView == SimpleView.PRACTICE) {
        PNRedesignButton(
            text = labels.closed,
            onClick = remember(viewModel) { viewModel::close },
            modifier = Modifier.Companion.fillMaxWidth(),
            enabled = state.canSubmit
        )
    }
}

/** Buy and sell chips; exactly one is selected. */
@Composable
internal fun ReadOnlyOrderTypeChips(
    state: ReadOnlyOrdersState,
    viewModel: ReadOnlyOrdersViewModel,
    modeReady: Boolean,
    actorId: String?,
    displayMode: OrdersUiMode,
    labels: ReadOnlyOrderLabels,
) {
    // Both chips read the single draft.buy flag, so exactly one is selected at a time; these
    // lambdas are not remembered and are recreated on each recomposition.
    FilterChip(
        selected = state.draft.buy,
        onClick = { withCurrentDraft(viewModel, modeReady, actorId, state, displayMode) { viewModel.selectSide(true) } },
        label = { Text(labels.buy) },
    )
    FilterChip(
        selected = !state.draft.buy,
        onClick = { withCurrentDraft(viewModel, modeReady, actorId, state, displayMode) { viewModel.selectSide(false) } },
        label = { Text(labels.sell) },
    )
}

/** Light mode: the plain order form for the view model's own actor. */
@Composable
internal fun ColumnScope.LightOrdersContent(
    state: ReadOnlyOrdersState,
    labels: ReadOnlyOrderLabels,
    modeReady: Boolean,
    viewModel: ReadOnlyOrdersViewModel,
    guard: (() -> Unit) -> Unit,
) {
    // Display mode is fixed to LIGHT and the actor comes from state.actorId rather than from the
    // caller.
    ReadOnlyOrderForm(state, viewModel, modeReady, state.actorId, OrdersUiMode.LIGHT, labels)
}
