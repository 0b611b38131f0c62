/*
 * Renders the exchange orders screen from one ExchangeOrdersState and sends every user action back
 * to ExchangeOrdersViewModel, so the screen keeps no state of its own apart from scroll positions.
 * Each part reads the current state through screenState, and Compose redraws the column when that
 * state changes. From top to bottom the column shows the market loading status, market chips, an
 * account block, a pending-intent block, and an order form that appears only once a market is
 * selected. Below these are open/history tab chips and the list of order rows for the chosen tab.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.component.redesign.PNRedesignTextField
import com.raldenor.core.designsystem.theme.PNRedesignSpacing
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticColors

/**
 * Lays out the whole screen inside a BoxWithConstraints. It uses that scope's maxWidth to size the
 * column and its align modifier to center it. Taps, text edits and cancels are all forwarded to
 * the view model, which is expected to publish a new state that redraws the screen.
 */
@Composable
internal fun BoxWithConstraintsScope.ExchangeOrdersBoxContent(
    semantic: PNSemanticColors,
    viewModel: ExchangeOrdersViewModel,
    stateDelegate: State<ExchangeOrdersState>,
) {
    val horizontalPadding = PNRedesignSpacing.screenPaddingHorizontal
    // On wide screens the content is kept to a centered fixed-width column.
    val contentModifier =
        if (maxWidth > 640.dp) {
            // For example, at a maxWidth of 800dp the column is 600dp wide and centered at the
            // top, while at 400dp it fills the full width.
            Modifier
                .align(Alignment.TopCenter)
                .width(600.dp)
        } else {
            Modifier.fillMaxWidth()
        }
    Column(
        modifier =
            contentModifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = horizontalPadding),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(PNRedesignSpacing.gapXSmall))

        // The spinner appears only while the first load has no markets yet, so a refresh with
        // markets already loaded keeps the chips on screen instead of showing a spinner.
        if (screenState(stateDelegate).isLoading && screenState(stateDelegate).markets.isEmpty()) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        }
        // When loading fails, the error is mapped to a string resource and shown with a retry
        // button that calls refresh on the view model.
        screenState(stateDelegate).loadError?.let { err ->
            Text(
                text = stringResource(exchangeOrderErrorMessageRes(err)),
                style = PNRedesignTypography.hint,
                color = semantic.error,
            )
            PNRedesignButton(
                text = stringResource(R.string.exchange_orders_retry),
                onClick = viewModel::refresh,
                size = PNRedesignButtonSize.Sm,
                variant = PNRedesignButtonVariant.Secondary,
            )
        }
        // The no-markets message needs all three conditions, so it never appears during loading or
        // alongside the load error message.
        if (!screenState(stateDelegate).isLoading &&
            screenState(stateDelegate).markets.isEmpty() &&
            screenState(stateDelegate).loadError == null
        ) {
            Text(
                text = stringResource(R.string.exchange_orders_no_markets),
                style = PNRedesignTypography.hint,
                color = semantic.textSecondary,
            )
        }

        // The market heading and chip row are only drawn once at least one market exists.
        if (screenState(stateDelegate).markets.isNotEmpty()) {
            Text(
                text = stringResource(R.string.exchange_orders_market),
                style = PNRedesignTypography.blockName,
                color = semantic.textPrimary,
                fontWeight = FontWeight.SemiBold,
            )
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A chip is shown as selected when its marketId equals selectedMarketId. The click
                // lambda is remembered per view model and market, so the same instance is reused
                // across redraws until that market value changes.
                screenState(stateDelegate).markets.forEach { market ->
                    FilterChip(
                        selected = market.marketId == screenState(stateDelegate).selectedMarketId,
                        onClick = remember(viewModel, market) { {
                            viewModel.selectMarket(market.marketId)
                        } },
                        label = { marketChipLabel(market) },
                    )
                }
            }
        }

        // The account block appears only when the state holds an account.
        screenState(stateDelegate).account?.let { account ->
            PNRedesignBlock(
                title = stringResource(R.string.exchange_orders_account),
            ) {
                accountBlockContent(account)
            }
        }

        // The pending block appears only while pendingIntentId is non-null, and it receives that
        // id together with the colors.
        screenState(stateDelegate).pendingIntentId?.let { intentId ->
            PNRedesignBlock(
                title = stringResource(R.string.exchange_orders_pending_title),
            ) {
                pendingBlockContent(intentId, semantic)
            }
        }

        // The selected market itself is unused here. Its presence alone gates the order form, and
        // the price and amount labels read it again to get their currency codes.
        screenState(stateDelegate).selectedMarket?.let { _ ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The side is stored as a plain string, so these chips match only the exact values
                // "buy" and "sell" that they pass to setSide.
                FilterChip(
                    selected = screenState(stateDelegate).side == "buy",
                    onClick = { viewModel.setSide("buy") },
                    label = { Text("Buy") },
                )
                FilterChip(
                    selected = screenState(stateDelegate).side == "sell",
                    onClick = { viewModel.setSide("sell") },
                    label = { Text("Sell") },
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each time-in-force option gets one chip, and a chip is selected when it equals
                // the current timeInForce in the state.
                ExchangeTimeInForceOptions.forEach { tif ->
                    FilterChip(
                        selected = screenState(stateDelegate).timeInForce == tif,
                        onClick = remember(viewModel, tif) { {
                            viewModel.setTimeInForce(tif)
                        } },
                        label = { tifChipLabel(tif) },
                    )
                }
            }

            // The price field shows the raw priceText and sends every edit to setPrice. Its label
            // is filled with the selected market's quote code.
            PNRedesignTextField(
                value = screenState(stateDelegate).priceText,
                onValueChange = remember(viewModel) { { viewModel.setPrice(it) } },
                modifier = Modifier.fillMaxWidth(),
                label =
                    stringResource(
                        R.string.exchange_orders_price,
                        screenState(stateDelegate).selectedMarket?.quoteCode ?: "",
                    ),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )

            // The amount field works the same way, but it is labelled with the base code and edits
            // go through setAmount.
            PNRedesignTextField(
                value = screenState(stateDelegate).amountText,
                onValueChange = remember(viewModel) { { viewModel.setAmount(it) } },
                modifier = Modifier.fillMaxWidth(),
                label =
                    stringResource(
                        R.string.exchange_orders_amount,
                        screenState(stateDelegate).selectedMarket?.baseCode ?: "",
                    ),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                singleLine = true,
            )

            // Only the first true branch is drawn, so a running preview hides any earlier error or
            // preview. When none of the three applies, nothing appears between the fields and the
            // place button.
            when {
                screenState(stateDelegate).isPreviewing -> {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                }
                screenState(stateDelegate).previewError != null -> {
                    Text(
                        text =
                            stringResource(
                                exchangeOrderErrorMessageRes(screenState(stateDelegate).previewError),
                            ),
                        style = PNRedesignTypography.hint,
                        color = semantic.error,
                    )
                }
                screenState(stateDelegate).preview != null -> {
                    ExchangePreviewBlock(preview = screenState(stateDelegate).preview!!)
                }
            }

            // Whether the place button is enabled comes entirely from canPlace in the state. While
            // isPlacing is true, the button shows its loading look.
            PNRedesignButton(
                text = stringResource(R.string.exchange_orders_place),
                onClick = viewModel::placeOrder,
                modifier = Modifier.fillMaxWidth(),
                enabled = screenState(stateDelegate).canPlace,
                isLoading = screenState(stateDelegate).isPlacing,
            )
        }

        // These two chips act as tabs that flip showHistory through the view model. The open chip
        // is selected whenever history is not being shown.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            FilterChip(
                selected = !screenState(stateDelegate).showHistory,
                onClick = { viewModel.showHistory(false) },
                label = { openChipLabel(stateDelegate) },
            )
            FilterChip(
                selected = screenState(stateDelegate).showHistory,
                onClick = { viewModel.showHistory(true) },
                label = { historyChipLabel() },
            )
        }

        // The list and its empty message both follow the same showHistory flag, so they always
        // describe the same tab.
        val orders =
            if (screenState(stateDelegate).showHistory) {
                screenState(stateDelegate).historyOrders
            } else {
                screenState(stateDelegate).openOrders
            }
        if (orders.isEmpty()) {
            Text(
                text =
                    stringResource(
                        if (screenState(stateDelegate).showHistory) {
                            R.string.exchange_orders_empty_history
                        } else {
                            R.string.exchange_orders_empty_open
                        },
                    ),
                style = PNRedesignTypography.hint,
                color = semantic.textSecondary,
            )
        }
        // A row can be cancelled only on the open tab, and only if no cancel is pending and its
        // status is not "cancel_requested". For example, an open order whose status is
        // "cancel_requested" gets no cancel action. A row shows its cancelling state when its
        // orderId equals cancellingOrderId.
        orders.forEach { order ->
            ExchangeOrderRow(
                order = order,
                canCancel =
                    !screenState(stateDelegate).showHistory &&
                        !order.cancelPending &&
                        order.status != "cancel_requested",
                isCancelling = screenState(stateDelegate).cancellingOrderId == order.orderId,
                onCancel =
                    remember(viewModel, order) { {
                        viewModel.cancelOrder(order.orderId)
                    } },
            )
        }

        // A trailing gap keeps the last row clear of the bottom edge when the column is scrolled
        // to its end.
        Spacer(Modifier.height(PNRedesignSpacing.gapSmall))
    }
}

/**
 * Every read goes through State.value. Because of this, a read made during composition is tracked
 * by Compose, and a new state from the view model redraws the parts that read it.
 */
private fun screenState(stateDelegate: State<ExchangeOrdersState>): ExchangeOrdersState {
    return stateDelegate.value
}
