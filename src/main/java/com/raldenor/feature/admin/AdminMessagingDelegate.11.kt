package com.raldenor.feature.admin

import android.content.Context
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.repository.AdminRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Delegate handling messaging (push notifications), support queue,
 * human-agent chat, and in-app message management.
 */
internal class AdminMessagingDelegate(
    private val adminRepository: AdminRepository,
    private val scope: CoroutineScope,
    private val context: Context,
    private val _state: MutableStateFlow<MessagingState>,
    private val _effect: Channel<AdminEffect>,
) {
    fun loadPushHistory() {
        scope.launch {
            // Set before the request. The success, error and exception paths each clear it again.
            _state.update { it.copy(pushHistoryLoading = true) }
            try {
                // Requests page 1 only, and the result replaces the list rather than adding to it.
                when (val result = adminRepository.getPushHistory(1)) {
                    is Result.Success -> {
                        // A null sentAt stays null after conversion. createdAt is always present
                        // and becomes epoch milliseconds.
                        val history = result.data.notifications.map { push ->
                            PushHistoryItem(
                                push.id,
                                push.title,
                                push.body,
                                push.targetType,
                                push.targetCount,
                                push.sentCount,
                                push.deliveredCount,
                                push.openedCount,
                                push.status,
                                push.sentAt?.toEpochMilli(),
                                push.createdAt.toEpochMilli(),
                            )
                        }
                        // List and loading flag change in one update, so observers never see the
                        // new list while the spinner is still on.
                        _state.update { it.copy(pushHistory = history, pushHistoryLoading = false) }
                    }
                    is Result.Error -> {
                        _state.update { it.copy(pushHistoryLoading = false) }
                        // Errors go through the one-shot effect channel rather than state, so each
                        // failure is shown once and not replayed on recomposition.
                        _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_load_push_history, result.error.message)))
                    }
                    is Result.Loading -> {}
                }
            } catch (e: CancellationException) {
                // Rethrow cancellation so the coroutine really stops when the scope is cancelled,
                // instead of it being reported to the admin as a load error.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(pushHistoryLoading = false) }
                // Exceptions without a message fall back to the generic unexpected-error text
                // inside the same template.
                val msg = e.message ?: context.getString(R.string.admin_error_unexpected)
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_load_push_history, msg)))
            }
        }
    }

    /**
     * Copies every messaging field from MessagingState onto the screen-wide AdminState. A field
     * added to MessagingState but not listed here never reaches the UI. Note that segments and
     * segmentsLoading land in managedSegments and managedSegmentsLoading.
     */
    fun applyTo(adminState: AdminState): AdminState {
        val s = _state.value
        return adminState.copy(
            messageText = s.messageText,
            messageTarget = s.messageTarget,
            selectedUserIds = s.selectedUserIds,
            isSendingMessage = s.isSendingMessage,
            pushImageUrl = s.pushImageUrl,
            pushActionUrl = s.pushActionUrl,
            pushTargetSegmentId = s.pushTargetSegmentId,
            pushScheduleAt = s.pushScheduleAt,
            showSendConfirmDialog = s.showSendConfirmDialog,
            previewRecipientCount = s.previewRecipientCount,
            sendCooldownUntil = s.sendCooldownUntil,
            messagingSubTab = s.messagingSubTab,
            supportQueue = s.supportQueue,
            supportQueueLoading = s.supportQueueLoading,
            supportQueueTotal = s.supportQueueTotal,
            agents = s.agents,
            agentsLoading = s.agentsLoading,
            selectedQueueFilter = s.selectedQueueFilter,
            assignDialogConversationId = s.assignDialogConversationId,
            dmTargetUserId = s.dmTargetUserId,
            dmConversationId = s.dmConversationId,
            dmDraftText = s.dmDraftText,
            dmMessages = s.dmMessages,
            dmLoading = s.dmLoading,
            dmSending = s.dmSending,
            pushHistory = s.pushHistory,
            pushHistoryLoading = s.pushHistoryLoading,
            managedMessages = s.managedMessages,
            managedMessagesLoading = s.managedMessagesLoading,
            showCreateMessageDialog = s.showCreateMessageDialog,
            createMessageLoading = s.createMessageLoading,
            createMessageTitle = s.createMessageTitle,
            createMessageBody = s.createMessageBody,
            createMessageType = s.createMessageType,
            createTargetType = s.createTargetType,
            createTargetSegmentId = s.createTargetSegmentId,
            createTargetUserIds = s.createTargetUserIds,
            createDisplayTrigger = s.createDisplayTrigger,
            createTriggerScreen = s.createTriggerScreen,
            createTriggerDelaySeconds = s.createTriggerDelaySeconds,
            createImageUrl = s.createImageUrl,
            createPrimaryButtonText = s.createPrimaryButtonText,
            createPrimaryButtonAction = s.createPrimaryButtonAction,
            createSecondaryButtonText = s.createSecondaryButtonText,
            createSecondaryButtonAction = s.createSecondaryButtonAction,
            createStartAt = s.createStartAt,
            createEndAt = s.createEndAt,
            createMaxImpressionsPerUser = s.createMaxImpressionsPerUser,
            createPriority = s.createPriority,
            createIsDismissible = s.createIsDismissible,
            managedSegments = s.segments,
            managedSegmentsLoading = s.segmentsLoading,
        )
    }
}
