/*
 * Receives each SupportEffect from a flow and turns it into a navigation callback or a snackbar.
 * Because the when is exhaustive over the sealed class, adding a variant requires a new branch
 * here.
 */
package com.raldenor.feature.support

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

/**
 * ✅ Effect collector — dispatches side effects from the ViewModel.
 */
internal class SupportEffectCollector(
    private val onNavigateToChat: () -> Unit,
    private val onNavigateToTickets: () -> Unit,
    private val onNavigateToHelpCenter: () -> Unit,
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
) : FlowCollector<SupportEffect> {
    override suspend fun emit(value: SupportEffect) {
        when (value) {
            is SupportEffect.NavigateToChat -> onNavigateToChat()
            is SupportEffect.NavigateToTickets -> onNavigateToTickets()
            is SupportEffect.NavigateToHelpCenter -> onNavigateToHelpCenter()
            is SupportEffect.ShowSnackbar -> {
                // Resolves the resource id with the supplied context at display time.
                val message = context.getString(value.messageRes)
                // showSnackbar suspends until the snackbar is dismissed, so emit does not return
                // and later effects wait until then.
                snackbarHostState.showSnackbar(message)
            }
        }
    }
}
