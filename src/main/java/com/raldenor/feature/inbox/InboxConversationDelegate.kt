/*
 * Loads the inbox conversation list and the open chat, writing every result into the shared
 * MutableStateFlow<InboxState> from coroutines launched on the given scope. Each fetch goes
 * through withLoadTimeout, and a success is written only if the active filter or selected
 * conversation still matches the one requested, so late responses are dropped. changeFilter resets
 * list and chat state, then either asks for DM requests through a callback or reloads
 * conversations. selectConversation loads messages, clears the unread badge, sends a read receipt
 * and moves the websocket subscription, and loadOlderMessages prepends earlier pages using the
 * stored cursor.
 */
package com.raldenor.feature.inbox

import android.content.Context
import com.raldenor.core.common.messaging.ActiveConversationTracker
import com.raldenor.core.common.messaging.MutedConversationCache
import com.raldenor.core.common.messaging.NotificationCanceller
import com.raldenor.core.common.util.Logger
import com.raldenor.feature.inbox.R
import com.raldenor.feature.inbox.usecase.ConversationUseCase
import com.raldenor.feature.inbox.usecase.InboxMappers
import com.raldenor.shared.messaging.transport.MessagingWsActions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class InboxConversationDelegate(
    private val scope: CoroutineScope,
    private val state: MutableStateFlow<InboxState>,
    private val appContext: Context,
    private val conversationUseCase: ConversationUseCase,
    private val mutedConversationCache: MutedConversationCache,
    private val activeConversationTracker: ActiveConversationTracker,
    private val notificationCanceller: NotificationCanceller,
    private val messagingWsActions: MessagingWsActions,
    private val tombstoneFallback: String,
    private val currentUserIdProvider: () -> String,
    private val onLoadDmRequests: () -> Unit,
    private val onFetchPresenceForConversations: (List<ConversationUi>) -> Unit,
    private val onFetchPresenceForActiveChat: (String) -> Unit,
) {
    /**
     * Holds only the latest conversation-list load, so a new load or a filter change cancels it;
     * jobs from selectConversation and loadOlderMessages are not stored and rely on the selection
     * check instead.
     */
    private var loadJob: Job? = null

    fun loadConversations(filter: ConversationFilter) {
        loadJob?.cancel()
        loadJob = scope.launch {
            state.update {
                it.withConversationListState { list -> list.copy(isLoading = true) }
                    .withErrorUiState { error -> error.copy(message = null) }
            }
            // A timeout comes back as a failed Result, while cancellation through loadJob is not
            // caught and simply ends this coroutine.
            withLoadTimeout {
                conversationUseCase.loadConversations(filter, currentUserIdProvider(), InboxMappers::formatDateTime)
            }.onSuccess { result ->
                if (state.value.conversationListState.activeFilter != filter) {
                    // Leaves the whole launched coroutine without touching isLoading, because the
                    // newer filter's own load or reset already owns that flag.
                    return@launch
                }
                // The muted cache is refreshed only from a response that is still current for the
                // active filter.
                mutedConversationCache.updateAllWithExpiry(result.mutedExpiry)
                state.update {
                    it.withConversationListState { list ->
                        list.copy(
                            isLoading = false,
                            conversations = result.conversations,
                            suggestedDirectUserIds = result.suggestedDirectUserIds,
                        )
                    }.withErrorUiState { error -> error.copy(message = null) }
                }
                // Presence is requested after the new list is in state, for exactly the
                // conversations just loaded.
                onFetchPresenceForConversations(result.conversations)
            }.onFailure { e ->
                state.update {
                    it.withConversationListState { list -> list.copy(isLoading = false) }
                        .withErrorUiState { error ->
                            error.copy(
                                message = e.messageUnlessTimeout()
                                    ?: appContext.getString(R.string.inbox_error_load_conversations_unknown)
                            )
                        }
                }
            }
        }
    }

    fun changeFilter(filter: ConversationFilter) {
        loadJob?.cancel()
        state.update {
            it.withConversationListState { list ->
                list.copy(activeFilter = filter, isLoading = false, searchQuery = "", showSearch = false)
            }.withChatMessagesState { chat ->
                chat.copy(selectedConversationId = null, messages = emptyList(), typingUsers = emptyMap())
            }.withErrorUiState { error -> error.copy(message = null) }
        }
        // REQUESTS is loaded by a separate callback, so loadConversations is never started for it
        // and isLoading stays false from the reset above.
        if (filter == ConversationFilter.REQUESTS) {
            onLoadDmRequests()
        } else {
            loadConversations(filter)
        }
    }

    fun selectConversation(conversationId: String) {
        // Marking the conversation active and cancelling its notifications happen at once on the
        // caller's thread, before any loading starts.
        activeConversationTracker.setActive(conversationId)
        notificationCanceller.cancelConversationNotifications(conversationId)
        val currentConversation = state.value.conversationListState.conversations.firstOrNull { it.id == conversationId }
        // The unread count is read before the launched coroutine clears it, so it reflects what
        // was unread when the chat was opened; a conversation missing from the list counts as 0.
        val pendingUnreadCount = currentConversation?.unreadCount ?: 0L
        scope.launch {
            state.update {
                it.withChatMessagesState { chat ->
                    chat.copy(selectedConversationId = conversationId, isLoading = true, messages = emptyList())
                }.withErrorUiState { error -> error.copy(message = null) }
            }

            withLoadTimeout {
                conversationUseCase.selectConversation(
                    conversationId,
                    currentUserIdProvider(),
                    { msg -> InboxMappers.toUi(msg, tombstoneFallback) },
                    { messages, otherRead -> applyReadStatus(messages, otherRead) },
                )
            }.onSuccess { result ->
                if (state.value.chatMessagesState.selectedConversationId != conversationId) {
                    return@launch
                }
                // Counts back from the end of the loaded messages. With 20 messages and 3 unread,
                // index 17 gives the third-from-last seq. With no unread, or fewer messages than
                // unread, the marker is 0L.
                val firstUnreadSeq = if (pendingUnreadCount > 0 && result.messages.size >= pendingUnreadCount) {
                    result.messages[result.messages.size - pendingUnreadCount.toInt()].seq
                } else 0L

                // The unread badge is cleared only on success, so a failed or timed-out load
                // leaves the count visible.
                state.update {
                    it.withConversationListState { list ->
                        list.copy(
                            conversations = clearUnreadFor(list.conversations, conversationId),
                        )
                    }.withChatMessagesState { chat ->
                        chat.copy(
                            isLoading = false,
                            messages = result.messages,
                            isLoadingMoreMessages = false,
                            otherParticipantLastReadSeq = result.otherLastReadSeq,
                            otherParticipantLastDeliveredSeq = result.otherLastDeliveredSeq,
                            firstUnreadSeq = firstUnreadSeq,
                            messagesCursor = result.cursor,
                            hasMoreMessages = result.cursor != null,
                        )
                    }.withPresenceState { presence ->
                        presence.copy(
                            otherParticipantLastReadSeq = result.otherLastReadSeq,
                            otherParticipantLastDeliveredSeq = result.otherLastDeliveredSeq,
                        )
                    }.withErrorUiState { error -> error.copy(message = null) }
                }

                // A read receipt is sent only when the conversation has at least one sequenced
                // message.
                if (result.lastSeq > 0) {
                    messagingWsActions.sendReadReceipt(conversationId, result.lastSeq)
                }
                // Leaves whatever conversation was joined before, then joins this one and fetches
                // its presence, all after state holds the new messages.
                messagingWsActions.leaveConversation()
                messagingWsActions.joinConversation(conversationId)
                onFetchPresenceForActiveChat(conversationId)
            }.onFailure { e ->
                state.update {
                    it.withChatMessagesState { chat -> chat.copy(isLoading = false) }
                        .withErrorUiState { error ->
                            error.copy(
                                message = e.messageUnlessTimeout()
                                    ?: appContext.getString(R.string.inbox_error_load_messages_unknown)
                            )
                        }
                }
            }
        }
    }

    fun loadOlderMessages() {
        val currentState = state.value
        // Needs a selected conversation and a cursor from an earlier page; otherwise there is
        // nothing to page from.
        val conversationId = currentState.chatMessagesState.selectedConversationId ?: return
        val cursor = currentState.chatMessagesState.messagesCursor ?: return
        // Blocks overlapping page loads and calls after the last page, which left hasMoreMessages
        // false.
        if (currentState.chatMessagesState.isLoadingMoreMessages || !currentState.chatMessagesState.hasMoreMessages) return
        state.update {
            it.withChatMessagesState { chat -> chat.copy(isLoadingMoreMessages = true) }
        }
        scope.launch {
            withLoadTimeout {
                conversationUseCase.loadOlderMessages(conversationId, cursor) { msg ->
                    InboxMappers.toUi(msg, tombstoneFallback)
                }
            }.onSuccess { result ->
                if (state.value.chatMessagesState.selectedConversationId != conversationId) {
                    return@launch
                }
                // The page is prepended, so the fetched messages are treated as older than
                // everything already shown. A null cursor marks the final page.
                state.update {
                    it.withChatMessagesState { chat ->
                        chat.copy(
                            messages = result.messages + chat.messages,
                            isLoadingMoreMessages = false,
                            messagesCursor = result.cursor,
                            hasMoreMessages = result.cursor != null,
                            loadMoreError = null,
                        )
                    }
                }
            }.onFailure { e ->
                Logger.e("loadMoreMessages failed", e)
                // On failure the cursor and hasMoreMessages stay as they were, so the next call
                // retries the same page.
                state.update {
                    it.withChatMessagesState { chat ->
                        chat.copy(
                            isLoadingMoreMessages = false,
                            loadMoreError = appContext.getString(R.string.inbox_error_load_messages),
                        )
                    }
                }
            }
        }
    }

    /**
     * With no chat open, only the list reloads. Otherwise the chat reload and the list reload run
     * as two concurrent coroutines.
     */
    fun refreshCurrent() {
        val currentState = state.value
        val conversationId = currentState.chatMessagesState.selectedConversationId
        val filter = currentState.conversationListState.activeFilter
        if (conversationId == null) {
            loadConversations(filter)
            return
        }
        selectConversation(conversationId)
        loadConversations(filter)
    }

    /**
     * Turns a timeout into Result.failure so callers handle it in onFailure like any other error.
     * Other exceptions are not caught here, since block already returns a Result.
     */
    private suspend fun <T> withLoadTimeout(block: suspend () -> Result<T>): Result<T> {
        return try {
            withTimeout(LOAD_TIMEOUT_MS) {
                block()
            }
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        }
    }

    // Timeouts yield no message so callers fall back to a localized error text.
    private fun Throwable.messageUnlessTimeout(): String? =
        if (this is TimeoutCancellationException) null else message

    /**
     * Returns the same list instance when the conversation is absent or already has no unread
     * messages. Otherwise it returns a copy with that single entry's count set to 0.
     */
    private fun clearUnreadFor(conversations: List<ConversationUi>, conversationId: String): List<ConversationUi> {
        val idx = conversations.indexOfFirst { it.id == conversationId }
        if (idx < 0 || conversations[idx].unreadCount == 0L) return conversations
        return conversations.toMutableList().apply {
            this[idx] = this[idx].copy(unreadCount = 0)
        }
    }

    private fun applyReadStatus(messages: List<ChatMessageUi>, otherLastReadSeq: Long): List<ChatMessageUi> =
        InboxMappers.applyReadStatus(messages, otherLastReadSeq)

    private companion object {
        // Each guarded load is allowed 15 seconds before it fails with a
        // TimeoutCancellationException.
        const val LOAD_TIMEOUT_MS = 15_000L
    }
}
