package com.raldenor.feature.admin

import android.content.Context
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.repository.AdminRepository
import java.util.concurrent.CancellationException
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
    // Starts a direct-message conversation with the user entered in the admin state,
    // reports the outcome as state and effects, and reloads the DM messages on success.
    fun startDmConversation() {
        scope.launch {
            // Trimmed so input of only whitespace counts as blank and the id is sent without
            // surrounding spaces.
            val userId = _state.value.dmTargetUserId.trim()
            if (userId.isBlank()) {
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_enter_user_id)))
                return@launch
            }
            // The loading flag is set only after validation; the success, error and exception
            // paths below each clear it.
            _state.update { it.copy(isDmLoading = true) }
            try {
                val result = adminRepository.startAdminDM(userId)
                when (result) {
                    is Result.Success -> {
                        _state.update { it.copy(dmConversationId = result.data.id, isDmLoading = false) }
                        _effect.send(AdminEffect.ShowSuccess(context.getString(R.string.admin_success_dm_ready)))
                        // Called after dmConversationId is stored, so state already holds the new
                        // conversation id when it runs.
                        loadDmMessages()
                    }
                    is Result.Error -> {
                        _state.update { it.copy(isDmLoading = false) }
                        _effect.send(
                            AdminEffect.ShowError(
                                context.getString(R.string.admin_error_start_dm, result.error.message)
                            )
                        )
                    }
                    is Result.Loading -> { /* no-op */ }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a cancelled scope stops this coroutine instead of
                // reaching the generic handler below and being shown as a start-DM error.
                throw e
            } catch (e: Exception) {
                // An exception without a message falls back to the generic unexpected-error text.
                val errorMsg = e.message ?: context.getString(R.string.admin_error_unexpected)
                _state.update { it.copy(isDmLoading = false) }
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_start_dm, errorMsg)))
            }
        }
    }
}
