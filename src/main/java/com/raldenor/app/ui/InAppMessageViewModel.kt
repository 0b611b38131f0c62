/*
 * Fetches the active in-app messages from the admin API and publishes them as a list that the UI
 * observes, together with a loading flag. Messages already dismissed in the dismissal store are
 * left out, and each DTO is mapped to an InAppMessage. Every user action (dismiss, auto-close,
 * primary or secondary click) does three things in order: it records the id in the store, removes
 * the message from the list at once, and reports the action to the server in its own coroutine.
 * The first load starts as soon as the ViewModel is created.
 */
package com.raldenor.app.ui

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.model.InAppMessage
import com.raldenor.core.common.model.InAppMessageDisplayType
import com.raldenor.core.common.model.InAppMessageType
import com.raldenor.core.network.api.AdminApi
import com.raldenor.core.network.model.admin.MessageAction
import com.raldenor.core.network.model.admin.ReadActionRequest
import java.util.concurrent.CancellationException
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for managing in-app messages from the admin panel.
 */
@HiltViewModel
class InAppMessageViewModel @Inject constructor(
    private val adminApi: AdminApi,
    private val dismissalStore: InAppMessageDismissalStore,
) : ViewModel() {
    /**
     * Ordered as the server returned them, minus dismissed ids; the message at index 0 is the one
     * reported as viewed.
     */
    private val _messages = MutableStateFlow<List<InAppMessage>>(emptyList())
    val messages: StateFlow<List<InAppMessage>> = _messages.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * The job of the load in progress, kept so that overlapping calls start no second request.
     */
    private var loadJob: Job? = null

    init {
        loadMessages()
    }

    fun loadMessages() {
        // If a load is still running, the call returns without doing anything, so refresh
        // during a load reuses the current fetch.
        if (loadJob?.isActive == true) return
        loadJob = viewModelScope.launch {
            _isLoading.value = true
            try {
                val response = adminApi.getActiveMessages()
                if (response.isSuccessful) {
                    // A null body or message list gives an empty list. An unsuccessful response
                    // changes nothing, and the previous messages stay visible.
                    val loadedMessages = response.body()?.messages
                        ?.filterNot { dismissalStore.isDismissed(it.id) }
                        ?.map { dto ->
                            InAppMessage(
                                id = dto.id,
                                title = dto.title,
                                body = dto.body,
                                type = mapMessageType(dto.messageType),
                                displayType = mapDisplayType(dto.displayTrigger),
                                imageUrl = dto.imageUrl,
                                primaryActionText = dto.primaryButtonText,
                                primaryActionUrl = dto.primaryButtonAction,
                                secondaryActionText = dto.secondaryButtonText,
                                secondaryActionUrl = dto.secondaryButtonAction,
                                autoCloseSeconds = dto.autoCloseSeconds,
                                isDismissible = dto.isDismissible,
                                priority = dto.priority,
                            )
                        }
                        .orEmpty()
                    _messages.value = loadedMessages
                    // VIEW is sent for the first message only, and it is sent inside the load job,
                    // so isLoading stays true until the request finishes.
                    loadedMessages.firstOrNull()?.let { recordAction(it.id, MessageAction.VIEW) }
                }
            } catch (error: Exception) {
                // Cancellation is rethrown so that clearing viewModelScope still stops the
                // coroutine; all other errors are only logged.
                if (error is CancellationException) throw error
                Log.w(TAG, "Unable to load in-app messages", error)
            } finally {
                // This runs on success, on failure and on cancellation, so the flag can never stay
                // true.
                _isLoading.value = false
            }
        }
    }

    /**
     * The message is marked dismissed before it is removed, so a reload that follows does not
     * bring it back. The server report is sent after the UI has already changed.
     */
    fun dismissMessage(id: String) {
        dismissalStore.markDismissed(id)
        _messages.update { current -> current.filterNot { it.id == id } }
        viewModelScope.launch { recordAction(id, MessageAction.DISMISS) }
    }

    fun autoCloseMessage(id: String) {
        dismissalStore.markDismissed(id)
        _messages.update { current -> current.filterNot { it.id == id } }
        viewModelScope.launch { recordAction(id, MessageAction.AUTO_CLOSED) }
    }

    /**
     * Returns actionUrl unchanged, so the caller can navigate to it; null means there is no
     * destination.
     */
    fun onPrimaryAction(id: String, actionUrl: String?): String? {
        dismissalStore.markDismissed(id)
        _messages.update { current -> current.filterNot { it.id == id } }
        viewModelScope.launch { recordAction(id, MessageAction.PRIMARY_CLICK) }
        return actionUrl
    }

    fun onSecondaryAction(id: String, actionUrl: String?): String? {
        dismissalStore.markDismissed(id)
        _messages.update { current -> current.filterNot { it.id == id } }
        viewModelScope.launch { recordAction(id, MessageAction.SECONDARY_CLICK) }
        return actionUrl
    }

    /**
     * Failures are logged and not rethrown, so a lost report never undoes the local dismissal.
     */
    private suspend fun recordAction(messageId: String, action: MessageAction) {
        try {
            val response = adminApi.recordMessageAction(messageId, ReadActionRequest(action))
            if (!response.isSuccessful) {
                Log.w(TAG, "In-app message action was not accepted: action=$action code=${response.code()}")
            }
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            Log.w(TAG, "Unable to record in-app message action: action=$action", error)
        }
    }

    /**
     * The match ignores case: "Promotion" becomes PROMO and "MODAL" becomes INFO. Any unknown
     * string also falls back to INFO.
     */
    private fun mapMessageType(type: String): InAppMessageType {
        return when (type.lowercase()) {
            "info", "modal" -> InAppMessageType.INFO
            "warning" -> InAppMessageType.WARNING
            "promo", "promotion" -> InAppMessageType.PROMO
            "success" -> InAppMessageType.SUCCESS
            "update" -> InAppMessageType.UPDATE
            else -> InAppMessageType.INFO
        }
    }

    /**
     * Both "immediate" and unknown triggers show as MODAL, so for example "Toast" appears as a
     * modal.
     */
    private fun mapDisplayType(trigger: String): InAppMessageDisplayType {
        return when (trigger.lowercase()) {
            "modal", "immediate" -> InAppMessageDisplayType.MODAL
            "banner" -> InAppMessageDisplayType.BANNER
            "bottom_sheet" -> InAppMessageDisplayType.BOTTOM_SHEET
            "fullscreen" -> InAppMessageDisplayType.FULLSCREEN
            else -> InAppMessageDisplayType.MODAL
        }
    }

    fun refresh() {
        loadMessages()
    }

    /**
     * Clears the current user's dismissals, then reloads, so the messages that were hidden come
     * back if the server still has them active.
     */
    fun clearDismissedMessages() {
        dismissalStore.clearCurrentUser()
        val previousLoad = loadJob
        viewModelScope.launch {
            previousLoad?.join()
            loadMessages()
        }
    }

    private companion object {
        const val TAG = "InAppMessageVM"
    }
}
