package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.raldenor.core.data.repository.ExchangeAccount
import com.raldenor.core.data.repository.ExchangeMarket
import com.raldenor.core.data.repository.ExchangeOrder
import com.raldenor.core.data.repository.ExchangeOrderPreview
import com.raldenor.core.designsystem.component.redesign.PNRedesignBlock
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant
import com.raldenor.core.designsystem.theme.PNRedesignTypography
import com.raldenor.core.designsystem.theme.PNSemanticColors
import com.raldenor.core.designsystem.theme.PNSemanticTheme

/**
 * Maps a backend reason or error code to its message. Codes are matched by the word they carry,
 * so both "insufficient_balance" and "balance" give the balance text; anything unknown gets the
 * generic one.
 */
internal fun exchangeOrderErrorMessageRes(code: String?): Int {
    val c = code?.lowercase() ?: return R.string.exchange_orders_error_generic
    return when {
        "balance" in c -> R.string.exchange_orders_error_balance
        "fok" in c -> R.string.exchange_orders_error_fok
        "gas" in c -> R.string.exchange_orders_error_gas
        "not_cancellable" in c -> R.string.exchange_orders_error_not_cancellable
        "open_limit" in c -> R.string.exchange_orders_error_open_limit
        "paused" in c -> R.string.exchange_orders_error_paused
        "placement" in c -> R.string.exchange_orders_error_placement_closed
        "closed" in c -> R.string.exchange_orders_error_market_closed
        "expired" in c -> R.string.exchange_orders_error_preview_expired
        "mismatch" in c -> R.string.exchange_orders_error_preview_mismatch
        "rate" in c -> R.string.exchange_orders_error_rate_limited
        "large" in c || "above_max" in c -> R.string.exchange_orders_error_too_large
        "small" in c || "below_min" in c -> R.string.exchange_orders_error_too_small
        "format" in c || "invalid" in c -> R.string.exchange_orders_error_format
        "unknown" in c -> R.string.exchange_orders_error_unknown
        else -> R.string.exchange_orders_error_generic
    }
}

@Composable
internal fun marketChipLabel(market: ExchangeMarket) {
    Text(market.symbol)
}

/** One line per asset: code, available and held. */
@Composable
internal fun ColumnScope.accountBlockContent(account: ExchangeAccount) {
    account.assets.forEach { asset ->
        Text(
            text = stringResource(R.string.exchange_orders_account_row, asset.code, asset.available, asset.held),
            style = PNRedesignTypography.infoNote,
            color = PNSemanticTheme.colors.textPrimary,
        )
    }
}

/** An order whose outcome is still being checked; nothing new can be placed meanwhile. */
@Composable
internal fun ColumnScope.pendingBlockContent(intentId: String, semantic: PNSemanticColors) {
    Text(stringResource(R.string.exchange_orders_pending_desc), style = PNRedesignTypography.hint, color = semantic.textSecondary)
    Text(stringResource(R.string.exchange_orders_intent, intentId), style = PNRedesignTypography.hint, color = semantic.textSecondary)
}

@Composable
internal fun tifChipLabel(tif: String) {
    Text(tif.uppercase())
}

@Composable
internal fun openChipLabel(stateDelegate: State<ExchangeOrdersState>) {
    Text(stringResource(R.string.exchange_orders_open_tab, stateDelegate.value.openOrders.size))
}

@Composable
internal fun historyChipLabel() {
    Text(stringResource(R.string.exchange_orders_history_tab))
}

/** The server's review of the draft: what it would hold, cost and leave available. */
@Composable
internal fun ExchangePreviewBlock(preview: ExchangeOrderPreview) {
    val semantic = PNSemanticTheme.colors
    PNRedesignBlock(title = stringResource(R.string.exchange_orders_preview_title)) {
        if (!preview.accepted || !preview.executionSupported) {
            Text(
                stringResource(R.string.exchange_orders_not_placed) + ": " + stringResource(exchangeOrderErrorMessageRes(preview.reasonCode)),
                style = PNRedesignTypography.hint,
                color = semantic.error,
            )
        }
        PreviewLine(stringResource(R.string.exchange_orders_hold), preview.hold)
        PreviewLine(stringResource(R.string.exchange_orders_max_fee), preview.maxFee)
        PreviewLine(stringResource(R.string.exchange_orders_gas), preview.pnodeGas)
        PreviewLine(stringResource(R.string.exchange_orders_available_before), preview.availableBefore)
        PreviewLine(stringResource(R.string.exchange_orders_available_after), preview.availableAfter)
    }
}

@Composable
private fun PreviewLine(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(label, modifier = Modifier.weight(1f), style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
        Text(value, style = PNRedesignTypography.infoNote, color = PNSemanticTheme.colors.textPrimary)
    }
}

/** One order with its status and fill; cancel shows only when allowed. */
@Composable
internal fun ExchangeOrderRow(
    order: ExchangeOrder,
    canCancel: Boolean,
    isCancelling: Boolean,
    onCancel: () -> Unit,
) {
    val side = stringResource(if (order.side == "buy") R.string.exchange_orders_side_buy else R.string.exchange_orders_side_sell)
    PNRedesignBlock(title = stringResource(R.string.exchange_orders_row_title, side, order.symbol)) {
        PreviewLine(stringResource(R.string.exchange_orders_status), order.status)
        PreviewLine(stringResource(R.string.exchange_orders_price_short), order.limitPrice)
        PreviewLine(stringResource(R.string.exchange_orders_amount_short), order.quantity)
        PreviewLine(stringResource(R.string.exchange_orders_filled), order.filledPercent)
        if (order.cancelPending || order.status == "cancel_requested") {
            Text(stringResource(R.string.exchange_orders_cancel_requested), style = PNRedesignTypography.hint, color = PNSemanticTheme.colors.textSecondary)
        }
        if (canCancel) {
            PNRedesignButton(
                text = stringResource(R.string.exchange_orders_cancel),
                onClick = onCancel,
                enabled = !isCancelling,
                isLoading = isCancelling,
                variant = PNRedesignButtonVariant.Secondary,
                size = PNRedesignButtonSize.Sm,
            )
        }
    }
}
