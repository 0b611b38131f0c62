/*
 * Turns each AdminEffect from a flow into a UI action, and is meant to be passed to a flow's
 * collect call. Navigation effects call the matching constructor callback with the id they carry,
 * and AccessDenied also goes back. Error and success messages go to the snackbar host. A confirm
 * request is stored in the shared dialog state for the screen to show.
 */
package com.raldenor.feature.admin

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects AdminEffects and routes them to navigation callbacks,
 * the snackbar host and the confirm dialog state.
 */
internal class AdminEffectCollector(
    private val onNavigateBack: () -> Unit,
    private val onShowUserDetails: (String) -> Unit,
    private val onShowNodeDetails: (String) -> Unit,
    private val onShowTaskDetails: (String) -> Unit,
    private val snackbarHostState: SnackbarHostState,
    private val confirmDialog: MutableState<AdminEffect.ShowConfirmDialog?>
) : FlowCollector<AdminEffect> {
    /**
     * showSnackbar suspends until the snackbar is dismissed or times out, so a single collect
     * handles the next effect only after that.
     */
    override suspend fun emit(event: AdminEffect) {
        // A new ShowConfirmDialog overwrites any unanswered one, and MessageSent does nothing
        // here.
        when (event) {
            is AdminEffect.NavigateBack -> onNavigateBack()
            is AdminEffect.ShowUserDetails -> onShowUserDetails(event.userId)
            is AdminEffect.ShowNodeDetails -> onShowNodeDetails(event.nodeId)
            is AdminEffect.ShowTaskDetails -> onShowTaskDetails(event.taskId)
            is AdminEffect.AccessDenied -> onNavigateBack()
            is AdminEffect.ShowError -> snackbarHostState.showSnackbar(event.message, duration = SnackbarDuration.Short)
            is AdminEffect.ShowSuccess -> snackbarHostState.showSnackbar(event.message, duration = SnackbarDuration.Short)
            is AdminEffect.MessageSent -> { /* Message sent successfully */ }
            is AdminEffect.ShowConfirmDialog -> confirmDialog.value = event
        }
    }
}
