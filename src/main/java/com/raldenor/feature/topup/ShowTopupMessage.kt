package com.raldenor.feature.topup

import androidx.compose.material3.SnackbarHostState

/**
 * Shows [message] in a snackbar with the default action, dismiss and duration settings.
 */
private suspend fun showTopupMessage(snackbarHostState: SnackbarHostState, message: String) {
    // Suspends the caller until the snackbar is dismissed or times out.
    snackbarHostState.showSnackbar(message)
}
