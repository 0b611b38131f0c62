package com.raldenor.feature.admin

import android.content.Context
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.repository.AdminRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Loads the managed in-app messages and toggles one message's active flag,
// publishing state updates and one-off user-facing effects.
class AdminMessagingDelegate(
    private val adminRepository: AdminRepository,
    private val scope: CoroutineScope,
    private val context: Context,
) {
    private val _state = MutableStateFlow(MessagingState())
    val state: StateFlow<MessagingState> = _state.asStateFlow()
    /**
     * With a buffer, send suspends only once the buffer is full, so effects queue until a receiver
     * takes each one exactly once.
     */
    private val _effect = Channel<AdminEffect>(Channel.BUFFERED)

    fun loadManagedMessages() {
        scope.launch {
            _state.update { it.copy(isLoadingMessages = true) }
            try {
                // Only the first page is requested; messages beyond it never reach the state.
                val result = adminRepository.getMessages(page = 1)
                when (result) {
                    is Result.Success -> {
                        // createdAt is stored as epoch milliseconds, e.g. one second after the
                        // epoch becomes 1000.
                        val messages = result.data.messages.map { msg ->
                            ManagedMessage(
                                id = msg.id,
                                title = msg.title,
                                body = msg.body,
                                messageType = msg.messageType,
                                targetType = msg.targetType,
                                isActive = msg.isActive,
                                impressionsCount = msg.impressionsCount,
                                clicksCount = msg.clicksCount,
                                dismissCount = msg.dismissCount,
                                priority = msg.priority,
                                createdAt = msg.createdAt.toEpochMilli(),
                            )
                        }
                        _state.update {
                            it.copy(
                                isLoadingMessages = false,
                                managedMessages = messages,
                            )
                        }
                    }
                    is Result.Error -> {
                        // The loading flag is cleared before send, because send can suspend when
                        // the buffer is full.
                        _state.update { it.copy(isLoadingMessages = false) }
                        _effect.send(
                            AdminEffect.ShowError(
                                context.getString(R.string.admin_error_load_messages, result.error.message),
                            ),
                        )
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                // Cancellation must be rethrown so the coroutine actually stops; otherwise the
                // broad Exception catch below would swallow it and report it as a load error.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isLoadingMessages = false) }
                // A null exception message falls back to the generic unexpected-error text.
                _effect.send(
                    AdminEffect.ShowError(
                        context.getString(
                            R.string.admin_error_load_messages,
                            e.message ?: context.getString(R.string.admin_error_unexpected),
                        ),
                    ),
                )
            }
        }
    }

    fun toggleMessageActive(messageId: String, active: Boolean) {
        scope.launch {
            try {
                when (val result = adminRepository.updateMessage(messageId, isActive = active)) {
                    is Result.Success -> {
                        // The list is patched only after the server confirms the change; an id not
                        // in the list leaves it unchanged.
                        _state.update { s ->
                            s.copy(
                                managedMessages = s.managedMessages.map {
                                    if (it.id == messageId) it.copy(isActive = active) else it
                                },
                            )
                        }
                        // The success effect follows the state update, so the list already shows
                        // the new flag when the message appears.
                        _effect.send(
                            AdminEffect.ShowSuccess(
                                context.getString(
                                    if (active) R.string.admin_success_message_activated
                                    else R.string.admin_success_message_deactivated,
                                ),
                            ),
                        )
                    }
                    is Result.Error -> {
                        _effect.send(
                            AdminEffect.ShowError(
                                context.getString(R.string.admin_error_generic, result.error.message),
                            ),
                        )
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                // Rethrown so cancellation is not reported to the user as a toggle failure.
                throw e
            } catch (e: Exception) {
                _effect.send(
                    AdminEffect.ShowError(
                        context.getString(
                            R.string.admin_error_generic,
                            e.message ?: context.getString(R.string.admin_error_unexpected),
                        ),
                    ),
                )
            }
        }
    }

}
