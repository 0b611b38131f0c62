/*
 * Shows a snackbar saying the two-factor secret was copied.
 */
package com.raldenor.feature.settings.twofactor

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import com.raldenor.core.common.R

internal suspend fun showSecretCopiedSnackbar(snackbarHostState: SnackbarHostState, context: Context) {
  // showSnackbar suspends until the snackbar is dismissed or times out.
  snackbarHostState.showSnackbar(context.getString(R.string.two_factor_secret_copied))
}
