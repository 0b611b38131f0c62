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

class AdminMessagingDelegate(
    private val scope: CoroutineScope,
    private val adminRepository: AdminRepository,
    private val context: Context,
) {

    private val _state = MutableStateFlow(MessagingState())
    val state: StateFlow<MessagingState> = _state.asStateFlow()

    private val _effect = Channel<AdminEffect>(Channel.BUFFERED)

    // Validates the create-message form, submits it to the repository and reports the outcome.
    fun createInAppMessage() {
        scope.launch {
            // Read the form once, so edits made while the request is in flight don't change what
            // gets submitted.
            val s = _state.value
            val title = s.createMessageTitle.trim()
            val body = s.createMessageBody.trim()

            if (title.isBlank() || body.isBlank()) {
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_title_body_required)))
                return@launch
            }
            if (s.createTargetType == "segment" && s.createTargetSegmentId.isNullOrBlank()) {
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_select_segment_for_type)))
                return@launch
            }
            // Comma list to ids, dropping blanks: "a, ,b" gives [a, b]. An empty field gives null,
            // not an empty list, so the repository never receives [].
            val userIds = s.createTargetUserIds.split(",").map { it.trim() }.filter { it.isNotBlank() }.takeIf { it.isNotEmpty() }
            if (s.createTargetType == "users" && userIds.isNullOrEmpty()) {
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_enter_user_ids)))
                return@launch
            }

            // Blank or non-numeric delay is sent as null, while the two fields below fall back to
            // defaults.
            val triggerDelay = s.createTriggerDelaySeconds.trim().toIntOrNull()
            // Blank or non-numeric input falls back to one impression per user and priority 5.
            val impMax = s.createMaxImpressionsPerUser.trim().toIntOrNull() ?: 1
            val priority = s.createPriority.trim().toIntOrNull() ?: 5

            // Set only after every validation passes, so early returns never leave the flag stuck
            // on.
            _state.update { it.copy(creatingMessage = true) }

            try {
            when (
                val result = adminRepository.createMessage(
                    title = title,
                    body = body,
                    messageType = s.createMessageType,
                    targetType = s.createTargetType,
                    imageUrl = s.createImageUrl.takeIf { it.isNotBlank() },
                    primaryButtonText = s.createPrimaryButtonText.takeIf { it.isNotBlank() },
                    primaryButtonAction = s.createPrimaryButtonAction.takeIf { it.isNotBlank() },
                    secondaryButtonText = s.createSecondaryButtonText.takeIf { it.isNotBlank() },
                    secondaryButtonAction = s.createSecondaryButtonAction.takeIf { it.isNotBlank() },
                    displayTrigger = s.createDisplayTrigger,
                    targetSegmentId = s.createTargetSegmentId?.takeIf { it.isNotBlank() },
                    targetUserIds = userIds,
                    triggerScreen = s.createTriggerScreen.takeIf { it.isNotBlank() },
                    triggerDelaySeconds = triggerDelay,
                    startsAt = s.createStartAt.takeIf { it.isNotBlank() },
                    expiresAt = s.createEndAt.takeIf { it.isNotBlank() },
                    maxImpressionsPerUser = impMax,
                    priority = priority,
                    isDismissible = s.createIsDismissible,
                )
            ) {
                is Result.Success -> {
                    dismissCreateMessageDialog()
                    loadManagedMessages()
                    _effect.send(AdminEffect.ShowSuccess(context.getString(R.string.admin_success_message_created)))
                }
                is Result.Error -> {
                    // Clear the in-progress flag so the form can be submitted again after a
                    // failure.
                    _state.update { it.copy(creatingMessage = false) }
                    _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_generic, result.error.message)))
                }
                is Result.Loading -> {}
            }
            } catch (e: CancellationException) {
                // Rethrow cancellation so the generic catch below doesn't swallow it and leave the
                // coroutine running after its scope is cancelled.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(creatingMessage = false) }
                val errMsg = e.message ?: context.getString(R.string.admin_error_unexpected)
                _effect.send(AdminEffect.ShowError(context.getString(R.string.admin_error_create_message, errMsg)))
            }
        }
    }
}
