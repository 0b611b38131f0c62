package com.raldenor.feature.profile

import android.content.Context
import androidx.compose.material3.SnackbarHostState

// Confirms that the wallet was saved.
private suspend fun showWalletSavedSnackbar(snackbarHostState: SnackbarHostState, context: Context) {
    // Suspends until the snackbar is dismissed or its display time ends.
    snackbarHostState.showSnackbar(context.getString(R.string.profile_wallet_saved))
}

// Same message as showWalletSavedSnackbar, resolved through the supplied string lookup.
internal suspend fun SnackbarHostState.walletAddressSavedMessage(getString: (Int) -> String) {
    showSnackbar(getString(R.string.profile_wallet_saved))
}
