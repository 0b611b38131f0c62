/*
 * Renders a wrapping row of three small secondary buttons that hand liquidity-position actions
 * back to the caller. The caller owns the amount fields as MutableState and the enable flags. This
 * function reads the fields only when a button is tapped and forwards their raw strings, so any
 * parsing or validation happens in the callbacks.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonSize
import com.raldenor.core.designsystem.component.redesign.PNRedesignButtonVariant

/**
 * Кнопки add/remove/claim для LP-позиции AMM; суммы берутся из текущих полей ввода.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ColumnScope.AmmLiquidityGuardButtons(
    lpBaseAmount: MutableState<String>,
    lpQuoteAmount: MutableState<String>,
    canExecuteAdd: Boolean,
    onExecuteAdd: (String, String) -> Unit,
    lpShareAmount: MutableState<String>,
    canExecuteRemove: Boolean,
    onExecuteRemove: (String) -> Unit,
    canExecuteClaim: Boolean,
    onExecuteClaim: () -> Unit,
) {
    FlowRow(modifier = Modifier.fillMaxWidth()) {
        // The lambda reads both fields at tap time rather than capturing values at composition, so
        // the callback receives whatever the user typed last; the strings are passed unparsed,
        // even when empty.
        PNRedesignButton(
            text = stringResource(R.string.wallet_amm_execute_add_button),
            onClick = { onExecuteAdd(lpBaseAmount.value, lpQuoteAmount.value) },
            size = PNRedesignButtonSize.Sm,
            variant = PNRedesignButtonVariant.Secondary,
            enabled = canExecuteAdd,
        )
        // Passes only the share field; the base and quote fields play no part in removal.
        PNRedesignButton(
            text = stringResource(R.string.wallet_amm_execute_remove_button),
            onClick = { onExecuteRemove(lpShareAmount.value) },
            size = PNRedesignButtonSize.Sm,
            variant = PNRedesignButtonVariant.Secondary,
            enabled = canExecuteRemove,
        )
        // Claim needs no amount, so the caller's callback is passed directly as the click handler.
        PNRedesignButton(
            text = stringResource(R.string.wallet_amm_execute_claim_button),
            onClick = onExecuteClaim,
            size = PNRedesignButtonSize.Sm,
            variant = PNRedesignButtonVariant.Secondary,
            enabled = canExecuteClaim,
        )
    }
}
