package com.raldenor.feature.admin

import android.content.Context
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.repository.AdminRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

@Suppress("LargeClass")
class AdminMessagingDelegate(
    private val adminRepository: AdminRepository,
    private val scope: CoroutineScope,
    private val context: Context,
    private val _state: MutableStateFlow<MessagingState>,
    private val state: StateFlow<MessagingState>,
    private val _effect: Channel<AdminEffect>,
) {

    fun sendMessage() {
        // Prevent double-tap while loading
        if (_state.value.isSendingMessage) return

        // Enforce cooldown between sends
        if (System.currentTimeMillis() < _state.value.sendCooldownUntil) return

        // Dismiss the send confirmation
        _state.update { it.copy(showSendConfirmation = false) }

        scope.launch {
            // Snapshot taken once; validation, the request and the success message all use it, so
            // edits made after this point are not sent.
            val current = _state.value

            // Validate message text
            if (current.messageText.isBlank()) {
                val msg = context.getString(R.string.admin_error_message_empty)
                _effect.send(AdminEffect.ShowError(msg))
                return@launch
            }
            // Length is counted in UTF-16 units after the blank check, so 5 to 500 inclusive
            // passes and whitespace-only text gets the empty error.
            if (current.messageText.length < 5) {
                val msg = context.getString(R.string.admin_error_message_too_short)
                _effect.send(AdminEffect.ShowError(msg))
                return@launch
            }
            if (current.messageText.length > 500) {
                val msg = context.getString(R.string.admin_error_message_too_long)
                _effect.send(AdminEffect.ShowError(msg))
                return@launch
            }
            if (current.messageTarget == MessageTarget.SELECTED_USERS && current.selectedUserIds.isEmpty()) {
                val msg = context.getString(R.string.admin_error_select_users)
                _effect.send(AdminEffect.ShowError(msg))
                return@launch
            }
            if (current.messageTarget == MessageTarget.SEGMENT && current.pushTargetSegmentId.isNullOrBlank()) {
                val msg = context.getString(R.string.admin_error_select_segment)
                _effect.send(AdminEffect.ShowError(msg))
                return@launch
            }

            // Set only after validation passes, so a rejected message never leaves the send flag
            // stuck on.
            _state.update { it.copy(isSendingMessage = true) }

            // Only the active target's ids go out; stale selections for other targets become null.
            val targetUserIds = when (current.messageTarget) {
                MessageTarget.SELECTED_USERS -> current.selectedUserIds.toList()
                else -> null
            }
            val targetSegmentId = when (current.messageTarget) {
                MessageTarget.SEGMENT -> current.pushTargetSegmentId
                else -> null
            }
            // Whitespace-only optional fields are sent as null rather than as empty strings.
            val scheduledAt = current.pushScheduleAt.trim().ifEmpty { null }
            val imageUrl = current.pushImageUrl.trim().ifEmpty { null }
            val actionUrl = current.pushActionUrl.trim().ifEmpty { null }

            try {
                when (val result = adminRepository.sendPushNotification(
                    title = "Admin Notification",
                    message = current.messageText,
                    imageUrl = imageUrl,
                    actionUrl = actionUrl,
                    targetUserIds = targetUserIds,
                    targetSegmentId = targetSegmentId,
                    scheduledAt = scheduledAt,
                )) {
                    is Result.Success -> {
                        // Derived from the same snapshot as scheduledAt, so the success text
                        // matches what was requested.
                        val isScheduled = current.pushScheduleAt.trim().isNotEmpty()
                        val scheduledTime = current.pushScheduleAt.trim()
                        // Success clears the compose fields and starts a 30 s cooldown; a send at
                        // t blocks further sends until t + 30000 ms.
                        _state.update {
                            it.copy(
                                messageText = "",
                                selectedUserIds = emptySet(),
                                pushImageUrl = "",
                                pushActionUrl = "",
                                pushTargetSegmentId = null,
                                pushScheduleAt = "",
                                sendCooldownUntil = System.currentTimeMillis() + 30_000L,
                                isSendingMessage = false,
                            )
                        }
                        // MessageSent is emitted before the success text, in that order.
                        _effect.send(AdminEffect.MessageSent)
                        val successMsg = if (isScheduled) {
                            context.getString(R.string.admin_messaging_scheduled_success, scheduledTime)
                        } else {
                            context.getString(R.string.admin_success_push_sent)
                        }
                        _effect.send(AdminEffect.ShowSuccess(successMsg))
                    }
                    is Result.Error -> {
                        // On error, text and targets are kept for a retry and no cooldown starts.
                        _state.update { it.copy(isSendingMessage = false) }
                        val msg = context.getString(R.string.admin_error_send_push, result.error.message)
                        _effect.send(AdminEffect.ShowError(msg))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                // Rethrown so a cancelled scope is not reported as a send failure.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isSendingMessage = false) }
                val msg = context.getString(
                    R.string.admin_error_send_push,
                    e.message ?: context.getString(R.string.admin_error_unexpected),
                )
                _effect.send(AdminEffect.ShowError(msg))
            }
        }
    }

    fun changeMessagingSubTab(tab: Int) {
        _state.update { it.copy(messagingSubTab = tab) }
        // Tabs 1 to 3 load only when their data is empty; other values just switch tabs.
        when (tab) {
            1 -> if (_state.value.supportQueue.isEmpty()) loadSupportQueue()
            2 -> if (_state.value.agents.isEmpty()) loadMessagingAgents()
            // DM messages need a conversation id to load.
            3 -> if (_state.value.dmConversationId.isNotBlank() && _state.value.dmMessages.isEmpty()) {
                loadDmMessages()
            }
        }
    }

}
