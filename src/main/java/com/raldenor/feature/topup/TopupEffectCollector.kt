/*
 * Turns each collected TopupEffect into a UI action: opening its URL through an ACTION_VIEW
 * intent, calling one of the two navigation callbacks, or showing its message in the snackbar
 * host. The snackbar case suspends until that snackbar is dismissed, so later effects wait for it
 * to finish.
 */
package com.raldenor.feature.topup

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

private class TopupEffectCollector(
    private val onNavigateBack: () -> Unit,
    private val snackbarHostState: SnackbarHostState,
    private val onNavigateToWalletBinding: () -> Unit,
    private val context: Context,
) : FlowCollector<TopupEffect> {
    override suspend fun emit(value: TopupEffect) {
        when (value) {
            is TopupEffect.OpenExternalUrl -> try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(value.url),
                )
                context.startActivity(intent)
            } catch (e: CancellationException) {
                // Cancellation is rethrown before the broad Exception catch so that a cancelled
                // collector stops instead of being swallowed here.
                throw e
            } catch (e: Exception) {
                // No activity could open the URL; the effect is dropped.
            }
            is TopupEffect.NavigateBack -> onNavigateBack()
            is TopupEffect.ShowSnackbar -> snackbarHostState.showSnackbar(value.message)
            is TopupEffect.NavigateToWalletBinding -> onNavigateToWalletBinding()
        }
    }
}
