package com.raldenor.feature.admin

import android.content.Context
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.repository.AdminRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AdminMessagingDelegate(
    private val adminRepository: AdminRepository,
    private val scope: CoroutineScope,
    private val context: Context,
    private val _state: MutableStateFlow<MessagingState>,
    private val _effect: Channel<AdminEffect>,
) {
    fun assignTicket(conversationId: String, agentId: String) {
        scope.launch {
            try {
                when (val result = adminRepository.assignConversation(conversationId, agentId)) {
                    is Result.Success -> {
                        // Clear the dialog only on success, so after an error it stays open for a
                        // retry.
                        _state.update { it.copy(assignDialogConversationId = null) }
                        _effect.send(AdminEffect.ShowSuccess(context.getString(R.string.admin_success_ticket_assigned)))
                        // Reload so the queue shows the new assignment.
                        loadSupportQueue()
                    }
                    is Result.Error -> _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_assign, result.error.message)))
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                // Rethrow cancellation so the launched coroutine still ends when the scope is
                // cancelled; the generic catch below would otherwise swallow it and send an error
                // effect.
                throw e
            } catch (e: Exception) {
                // An exception with a null message still yields text, through the generic
                // unexpected-error string.
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_assign_ticket, e.message ?: context.getString(R.string.admin_error_unexpected))))
            }
        }
    }

    fun changeTicketStatus(conversationId: String, status: String) {
        scope.launch {
            try {
                when (val result = adminRepository.changeConversationStatus(conversationId, status)) {
                    is Result.Success -> {
                        _effect.send(AdminEffect.ShowSuccess(context.getString(R.string.admin_success_status_changed, status)))
                        loadSupportQueue()
                    }
                    is Result.Error -> _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_change_status, result.error.message)))
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_change_status, e.message ?: context.getString(R.string.admin_error_unexpected))))
            }
        }
    }

    fun showAssignDialog(conversationId: String) {
        _state.update { it.copy(assignDialogConversationId = conversationId) }
        // Load agents if not already loaded
        if (_state.value.agents.isEmpty()) {
            // Agents load only while the list is empty, so an empty load result means every later
            // open tries again.
            loadMessagingAgents()
        }
    }

    fun dismissAssignDialog() {
        _state.update { it.copy(assignDialogConversationId = null) }
    }

    fun updateDmTargetUserId(value: String) {
        _state.update { it.copy(dmTargetUserId = value) }
    }

    fun updateDmDraftText(value: String) {
        _state.update { it.copy(dmDraftText = value) }
    }

    fun changeQueueFilter(filter: String) {
        // Store the filter before reloading, so the reload is started only after the new filter is
        // in state.
        _state.update { it.copy(queueFilter = filter) }
        loadSupportQueue()
    }
}
