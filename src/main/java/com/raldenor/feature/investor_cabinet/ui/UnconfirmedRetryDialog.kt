/*
 * Renders a retry dialog whose title, message and both button labels come from string resources,
 * and leaves layout and behaviour to PNRedesignDialog.
 */
package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.feature.investor_cabinet.R

/**
 * Holds no state of its own: isChecking and both callbacks come from the caller, and the strings
 * are read again on each recomposition.
 */
@Composable
fun UnconfirmedRetryDialog(
    isChecking: Boolean,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Outside dismissal and cancel both call onDismiss. isConfirmLoading only mirrors isChecking;
    // onRetry stays attached either way.
    PNRedesignDialog(
        onDismissRequest = onDismiss,
        title = stringResource(R.string.investor_unconfirmed_retry_title),
        text = stringResource(R.string.investor_unconfirmed_retry_message),
        confirmText = stringResource(R.string.investor_unconfirmed_retry_confirm),
        onConfirm = onRetry,
        dismissText = stringResource(R.string.investor_cancel),
        onDismiss = onDismiss,
        isConfirmLoading = isChecking,
    )
}
