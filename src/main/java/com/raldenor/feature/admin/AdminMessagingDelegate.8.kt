package com.raldenor.feature.admin

import android.content.Context
import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.repository.AdminRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Handles the admin messaging screen. It writes into a state flow and an effect channel it
 * receives rather than creates, and launches its work in the scope it is given.
 */
class AdminMessagingDelegate(
    private val context: Context,
    private val adminRepository: AdminRepository,
    private val _state: MutableStateFlow<MessagingState>,
    private val _effect: Channel<AdminEffect>,
    private val scope: CoroutineScope
) {

    val state: StateFlow<MessagingState> = _state.asStateFlow()

    fun deleteManagedMessage(messageId: String) {
        scope.launch {
            try {
                val result = adminRepository.deleteMessage(messageId)
                when (result) {
                    is Result.Success -> {
                        // The message is dropped from the local list only after the repository
                        // reports success, so a failed delete leaves the list unchanged.
                        _state.update { s ->
                            s.copy(managedMessages = s.managedMessages.filter { it.id != messageId })
                        }
                        _effect.send(AdminEffect.ShowSuccess(context.getString(R.string.admin_success_message_deleted)))
                    }
                    is Result.Error -> {
                        _effect.send(AdminEffect.ShowError(
                            context.getString(R.string.admin_error_generic, result.error.message)
                        ))
                    }
                    is Result.Loading -> { }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope stops the coroutine instead of being
                // reported to the user as a delete failure.
                throw e
            } catch (e: Exception) {
                // Any other exception becomes an error message, using a generic text when the
                // exception carries no message.
                _effect.send(
                    AdminEffect.ShowError(
                        context.getString(
                            R.string.admin_error_delete_message,
                            e.message ?: context.getString(R.string.admin_error_unexpected)
                        )
                    )
                )
            }
        }
    }

    fun showCreateMessageDialog() {
        val hasSegments = _state.value.segments.isNotEmpty()
        _state.update {
            it.copy(
                isCreateDialogVisible = true
            )
        }
        // Segments are needed for targeting; fetch them the first time the dialog opens
        if (!hasSegments) {
            loadSegments()
        }
    }

    /**
     * Resets the form to its defaults, so the next open starts blank. Loaded segments and managed
     * messages are kept, so reopening does not fetch segments again.
     */
    fun dismissCreateMessageDialog() {
        _state.update {
            it.copy(
                isCreateDialogVisible = false,
                isCreatingMessage = false,
                title = "",
                body = "",
                messageType = "modal",
                targetType = "all",
                targetSegmentId = null,
                targetUserIds = "",
                displayTrigger = "app_open",
                triggerScreen = "",
                triggerDelaySeconds = "",
                imageUrl = "",
                primaryButtonText = "",
                primaryButtonAction = "",
                secondaryButtonText = "",
                secondaryButtonAction = "",
                startAt = "",
                endAt = "",
                maxImpressions = "1",
                priority = "5",
                dismissible = true,
            )
        }
    }

    /**
     * Every field is stored as the raw text entered, numeric ones included. Nothing is parsed or
     * validated here.
     */
    fun updateCreateMessageField(field: CreateMessageField, value: String) {
        _state.update {
            when (field) {
                CreateMessageField.TITLE -> it.copy(title = value)
                CreateMessageField.BODY -> it.copy(body = value)
                CreateMessageField.MESSAGE_TYPE -> it.copy(messageType = value)
                CreateMessageField.TARGET_TYPE -> it.copy(targetType = value)
                CreateMessageField.TARGET_USER_IDS -> it.copy(targetUserIds = value)
                CreateMessageField.DISPLAY_TRIGGER -> it.copy(displayTrigger = value)
                CreateMessageField.TRIGGER_SCREEN -> it.copy(triggerScreen = value)
                CreateMessageField.TRIGGER_DELAY_SECONDS -> it.copy(triggerDelaySeconds = value)
                CreateMessageField.IMAGE_URL -> it.copy(imageUrl = value)
                CreateMessageField.PRIMARY_BUTTON_TEXT -> it.copy(primaryButtonText = value)
                CreateMessageField.PRIMARY_BUTTON_ACTION -> it.copy(primaryButtonAction = value)
                CreateMessageField.SECONDARY_BUTTON_TEXT -> it.copy(secondaryButtonText = value)
                CreateMessageField.SECONDARY_BUTTON_ACTION -> it.copy(secondaryButtonAction = value)
                CreateMessageField.START_AT -> it.copy(startAt = value)
                CreateMessageField.END_AT -> it.copy(endAt = value)
                CreateMessageField.MAX_IMPRESSIONS -> it.copy(maxImpressions = value)
                CreateMessageField.PRIORITY -> it.copy(priority = value)
            }
        }
    }

    fun setCreateMessageDismissible(value: Boolean) {
        _state.update { it.copy(dismissible = value) }
    }

    /**
     * A null segment id means no segment is selected.
     */
    fun setCreateMessageTargetSegment(segmentId: String?) {
        _state.update { it.copy(targetSegmentId = segmentId) }
    }
}
