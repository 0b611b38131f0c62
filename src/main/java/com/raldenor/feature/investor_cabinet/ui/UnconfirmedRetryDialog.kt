package com.raldenor.feature.investor_cabinet.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.raldenor.core.designsystem.component.redesign.PNRedesignDialog
import com.raldenor.feature.investor_cabinet.R

@Composable
fun UnconfirmedRetryDialog(
    isChecking: Boolean,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Outside dismissal and cancel both call onDismiss. primaryLoading only mirrors isChecking;
    // onRetry stays attached either way.
    PNRedesignDialog(
        onDismiss = onDismiss,
        title = stringResource(R.string.investor_unconfirmed_retry_title),
        body = stringResource(R.string.investor_unconfirmed_retry_message),
        primaryText = stringResource(R.string.investor_unconfirmed_retry_confirm),
        onPrimary = onRetry,
        cancelText = stringResource(R.string.investor_cancel),
        onCancel = onDismiss,
        primaryLoading = isChecking,
    )
}
