package com.raldenor.feature.topup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.component.redesign.PNRedesignButton
import com.raldenor.core.designsystem.component.redesign.PNRedesignOutlinedButton
import com.raldenor.core.designsystem.theme.PNRedesignSpacing

/**
 * Bottom action row, swapped per step, with weight-1 halves on the two-button steps.
 * A status step that has not reached a terminal state renders nothing.
 */
@Composable
private fun ActionButtons(
    state: TopupState,
    onIntent: (TopupIntent) -> Unit,
) {
    when (state.step) {
        // Next stays disabled until a method has been picked.
        TopupStep.METHOD -> PNRedesignButton(
            text = stringResource(R.string.topup_next),
            onClick = { onIntent(TopupIntent.Next) },
            modifier = Modifier.fillMaxWidth(),
            enabled = state.method != null,
        )
        TopupStep.AMOUNT -> Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            verticalAlignment = Alignment.Top,
        ) {
            // Back sends Prev; on the two-button steps it takes the left half as the outlined
            // action.
            PNRedesignOutlinedButton(
                text = stringResource(R.string.topup_back),
                onClick = { onIntent(TopupIntent.Prev) },
                modifier = Modifier.weight(1f),
            )
            PNRedesignButton(
                text = stringResource(R.string.topup_next),
                onClick = { onIntent(TopupIntent.Next) },
                modifier = Modifier.weight(1f),
            )
        }
        TopupStep.WALLET -> Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(PNRedesignSpacing.gapXSmall),
            verticalAlignment = Alignment.Top,
        ) {
            PNRedesignOutlinedButton(
                text = stringResource(R.string.topup_back),
                onClick = { onIntent(TopupIntent.Prev) },
                modifier = Modifier.weight(1f),
            )
            // Pay sends SubmitTopup rather than Next and stays disabled until a wallet is
            // connected.
            PNRedesignButton(
                text = stringResource(R.string.topup_pay),
                onClick = { onIntent(TopupIntent.SubmitTopup) },
                modifier = Modifier.weight(1f),
                enabled = state.walletConnected,
            )
        }
        // Terminal: Done always closes the flow; a failure adds retry actions above it.
        TopupStep.STATUS -> {
            // Only SUCCESS and FAILED count as terminal, so any other status leaves the step with
            // no buttons, and Done is not offered until the outcome is known.
            val terminal = state.txStatus == TopupStatus.SUCCESS ||
                state.txStatus == TopupStatus.FAILED
            if (terminal) {
                if (state.txStatus == TopupStatus.FAILED) {
                    // A failure flagged for wallet binding offers a "Bind wallet" action first.
                    if (state.errorAction == TopupErrorAction.BIND_WALLET) {
                        PNRedesignButton(
                            text = stringResource(R.string.topup_bind_wallet_button),
                            onClick = { onIntent(TopupIntent.OpenWalletBinding) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Separates the stacked full-width buttons by the same small gap.
                        Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                    }
                    // An invoice that exists but is not final swaps the label to "check again";
                    // both labels send the same Retry intent.
                    val openInvoice = state.invoice != null && !state.invoiceFinal
                    val retryLabel = stringResource(
                        if (openInvoice) R.string.topup_check_again else R.string.topup_try_again,
                    )
                    // Next to "Bind wallet" the retry is the secondary, outlined action.
                    if (state.errorAction == TopupErrorAction.BIND_WALLET) {
                        PNRedesignOutlinedButton(
                            text = retryLabel,
                            onClick = { onIntent(TopupIntent.Retry) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    } else {
                        // Disabled while a submission is in flight, so a double tap can't
                        // start a second one.
                        PNRedesignButton(
                            text = retryLabel,
                            onClick = { onIntent(TopupIntent.Retry) },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !state.isSubmitting,
                        )
                    }
                    // Keeps the retry action one small gap above Done, the same spacing the
                    // two-button rows use.
                    Spacer(modifier = Modifier.height(PNRedesignSpacing.gapXSmall))
                }
                // Shown for both SUCCESS and FAILED, always as the last action in the column.
                PNRedesignOutlinedButton(
                    text = stringResource(R.string.topup_done),
                    onClick = { onIntent(TopupIntent.Dismiss) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
