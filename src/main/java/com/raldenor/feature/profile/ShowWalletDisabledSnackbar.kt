package com.raldenor.feature.profile

import android.content.Context
import androidx.compose.material3.SnackbarHostState

// Tells the user that the wallet was disabled.
private suspend fun showWalletDisabledSnackbar(snackbarHostState: SnackbarHostState, context: Context) {
    // Returns only after the snackbar is dismissed or its display time ends.
    snackbarHostState.showSnackbar(context.getString(R.string.profile_wallet_disabled))
}

// Same message as showWalletDisabledSnackbar, resolved through the supplied string lookup.
internal suspend fun SnackbarHostState.walletDisconnectedMessage(getString: (Int) -> String) {
    showSnackbar(getString(R.string.profile_wallet_disabled))
}
