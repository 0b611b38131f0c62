/*
 * Runs the chat actions on single messages (edit, delete, add and remove a reaction) against a
 * shared MutableStateFlow of InboxState. Edit and delete call the use cases inside a launched
 * coroutine. On success they patch the chat message list and copy the search and presence fields
 * from the new chat slice. On failure they hand an outbox command to onEnqueueOutboxCommand and
 * set an error message. Reactions first change the list locally and record the key
 * "messageId:emoji" as pending. They then start a 300 ms delayed call per key, which cancels any
 * earlier call for the same key. onCleared cancels those calls and empties the tracking
 * collections.
 */
package com.raldenor.feature.inbox

import android.content.Context
import com.raldenor.feature.inbox.usecase.ConversationUseCase
import com.raldenor.feature.inbox.usecase.InboxMappers
import com.raldenor.feature.inbox.usecase.SendMessageUseCase
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Handles all chat-message-level actions (edit, delete, reactions) and the
 * tracking of the user's own in-flight optimistic reaction changes.
 */
internal class InboxChatActionsDelegate(
    private val scope: CoroutineScope,
    private val state: MutableStateFlow<InboxState>,
    private val appContext: Context,
    private val sendMessageUseCase: SendMessageUseCase,
    private val conversationUseCase: ConversationUseCase,
    private val onEnqueueOutboxCommand: (OutboxItemUi) -> Unit,
    private val tombstoneFallback: String,
) {
    /**
     * Tracks reactions where the user has an in-flight optimistic update,
     * keyed by "messageId:emoji".
     */
    private val pendingOwnReactions = mutableSetOf<String>()

    /** Debounced API calls per reaction key so rapid reaction taps can be collapsed. */
    private val reactionDebounceJobs = mutableMapOf<String, Job>()

    /** Returns true if the user has an in-flight optimistic reaction change. */
    fun isOwnReactionPending(key: String): Boolean = key in pendingOwnReactions

    /** Confirm editing a message -- sends update via API. */
    fun confirmEditMessage(conversationId: String, messageId: String) {
        // The text is read and trimmed on the calling thread before the coroutine starts, so later
        // edits to the field do not change what is sent.
        val newText = state.value.editMessageState.editingMessageText.trim()
        // Blank text sends nothing and leaves the editing state as it is, so the editor stays
        // open.
        if (newText.isBlank()) return

        // state.update retries its lambda when another writer changed the value in between, so the
        // lambdas below build new copies and have no side effects.
        scope.launch {
            // The call returns a Result whose success value may be null.
            val result = sendMessageUseCase.editMessage(conversationId, messageId, newText)
            // On failure the edit state is not cleared, so editingMessageId and editingMessageText
            // keep the user's input.
            result.fold(
                onSuccess = { updatedDto ->
                    state.update { current ->
                        val base = current.chatMessagesState
                        // A null DTO leaves the list unchanged, but the editor is still closed and
                        // any error cleared.
                        val nextChat = base.copy(
                            messages = base.messages.let { messages ->
                                if (updatedDto != null) {
                                    // The returned DTO is mapped with tombstoneFallback and passed
                                    // through conversationUseCase.markOwn before it replaces the
                                    // entry. If no message has this id, the list comes back
                                    // unchanged.
                                    messages.replaceMessageById(messageId) { conversationUseCase.markOwn(InboxMappers.toUi(updatedDto, tombstoneFallback)) }
                                } else {
                                    messages
                                }
                            },
                        )
                        // Keep the search and presence slices in sync with the chat messages state
                        current.copy(
                            editMessageState = current.editMessageState.copy(editingMessageId = null, editingMessageText = ""),
                            chatMessagesState = nextChat,
                            searchState = current.searchState.copy(
                                showMessageSearch = nextChat.showSearch,
                                messageQuery = nextChat.searchQuery,
                                messageResults = nextChat.searchResults,
                                isSearchingMessages = nextChat.isSearching,
                            ),
                            presenceState = current.presenceState.copy(
                                typingUsers = nextChat.typingUsers,
                                otherParticipantLastReadSeq = nextChat.otherParticipantLastReadSeq,
                            ),
                            errorUiState = current.errorUiState.copy(message = null),
                        )
                    }
                },
                onFailure = {
                    // Enqueue for offline outbox and show error
                    onEnqueueOutboxCommand(
                        OutboxItemUi(
                            localId = UUID.randomUUID().toString(),
                            conversationId = conversationId,
                            text = "",
                            attachmentUrls = emptyList(),
                            clientMessageId = UUID.randomUUID().toString(),
                            createdAt = Instant.now().toString().let { InboxMappers.formatDateTime(it) },
                            commandType = OutboxCommandType.EDIT_MESSAGE,
                            messageId = messageId,
                            newText = newText,
                        )
                    )
                    state.update { current ->
                        current.copy(
                            errorUiState = current.errorUiState.copy(
                                message = it.message ?: appContext.getString(R.string.inbox_error_edit_message_unknown),
                            ),
                        )
                    }
                },
            )
        }
    }

    /** Delete a message via API. */
    fun deleteMessage(conversationId: String, messageId: String) {
        // There is no optimistic change here. The message list only changes after the server
        // reports success.
        scope.launch {
            // A failed delete is queued as DELETE_MESSAGE with empty text and a fresh localId and
            // clientMessageId, and it carries only the messageId.
            val result = sendMessageUseCase.deleteMessage(conversationId, messageId)
            result.fold(
                onSuccess = {
                    state.update { current ->
                        val base = current.chatMessagesState
                        // The deleted message is turned into its local form by
                        // InboxWsDeltaReducer.applyMessageDeleted, which gets null as its third
                        // argument and tombstoneFallback as its fourth.
                        val nextChat = base.copy(
                            messages = InboxWsDeltaReducer.applyMessageDeleted(
                                base.messages,
                                messageId,
                                null,
                                tombstoneFallback,
                            ),
                        )
                        // Keep the search and presence slices in sync with the chat messages state
                        current.copy(
                            chatMessagesState = nextChat,
                            searchState = current.searchState.copy(
                                showMessageSearch = nextChat.showSearch,
                                messageQuery = nextChat.searchQuery,
                                messageResults = nextChat.searchResults,
                                isSearchingMessages = nextChat.isSearching,
                            ),
                            presenceState = current.presenceState.copy(
                                typingUsers = nextChat.typingUsers,
                                otherParticipantLastReadSeq = nextChat.otherParticipantLastReadSeq,
                            ),
                            errorUiState = current.errorUiState.copy(message = null),
                        )
                    }
                },
                onFailure = {
                    // Enqueue for offline outbox and show error
                    onEnqueueOutboxCommand(
                        OutboxItemUi(
                            localId = UUID.randomUUID().toString(),
                            conversationId = conversationId,
                            text = "",
                            attachmentUrls = emptyList(),
                            clientMessageId = UUID.randomUUID().toString(),
                            createdAt = Instant.now().toString().let { InboxMappers.formatDateTime(it) },
                            commandType = OutboxCommandType.DELETE_MESSAGE,
                            messageId = messageId,
                        )
                    )
                    state.update { current ->
                        current.copy(
                            errorUiState = current.errorUiState.copy(
                                message = it.message ?: appContext.getString(R.string.inbox_error_delete_message_unknown),
                            ),
                        )
                    }
                },
            )
        }
    }

    /** Add a reaction -- optimistic local update + debounced API call. */
    fun addReaction(conversationId: String, messageId: String, emoji: String) {
        // Optimistic update -- immediate UI feedback
        val key = "$messageId:$emoji"
        // Track the in-flight reaction as the user's own pending change
        pendingOwnReactions.add(key)

        // The local change is applied at once on the caller's thread, before any network call, so
        // the UI shows the reaction right away.
        state.update { current ->
            val base = current.chatMessagesState
            // The add flag selects the branch in updateReaction that raises the count or inserts a
            // new reaction with count 1.
            val updated = updateReaction(
                base.messages,
                messageId = messageId,
                emoji = emoji,
                add = true,
            )
            // Only messages changes in the chat slice, but search and presence are still copied
            // from it so the mirrored fields keep matching.
            val nextChat = base.copy(messages = updated)
            // Keep the search and presence slices in sync with the chat messages state
            current.copy(
                chatMessagesState = nextChat,
                searchState = current.searchState.copy(
                    showMessageSearch = nextChat.showSearch,
                    messageQuery = nextChat.searchQuery,
                    messageResults = nextChat.searchResults,
                    isSearchingMessages = nextChat.isSearching,
                ),
                presenceState = current.presenceState.copy(
                    typingUsers = nextChat.typingUsers,
                    otherParticipantLastReadSeq = nextChat.otherParticipantLastReadSeq,
                ),
            )
        }

        // Add and remove build the same key, so each cancels the other's pending call. For
        // example, an add at 0 ms and a remove at 100 ms send only removeReaction, at about 400
        // ms.
        reactionDebounceJobs[key]?.cancel()
        // The job is stored before it can run its body, so a tap on the same key that comes before
        // the delay ends finds it and cancels it.
        reactionDebounceJobs[key] = scope.launch {
            // delay is cancellable, so a canceled job stops here and never reaches the API call or
            // the cleanup below.
            delay(300)
            val success = conversationUseCase.addReaction(conversationId, messageId, emoji)
            // The key stays pending until the API answers, whether it succeeds or fails, so
            // isOwnReactionPending is true for the whole round trip.
            pendingOwnReactions.remove(key)
            // The job removes its own map entry, so the map only holds keys whose calls are still
            // waiting.
            reactionDebounceJobs.remove(key)
            // A failed call is queued as ADD_REACTION with addReaction true. The optimistic local
            // change is not undone.
            if (!success) {
                // Enqueue for offline outbox
                onEnqueueOutboxCommand(
                    OutboxItemUi(
                        localId = UUID.randomUUID().toString(),
                        conversationId = conversationId,
                        text = "",
                        attachmentUrls = emptyList(),
                        clientMessageId = UUID.randomUUID().toString(),
                        createdAt = Instant.now().toString().let { InboxMappers.formatDateTime(it) },
                        commandType = OutboxCommandType.ADD_REACTION,
                        messageId = messageId,
                        emoji = emoji,
                        addReaction = true,
                    )
                )
            }
        }
    }

    /** Remove a reaction -- optimistic local update + debounced API call. */
    fun removeReaction(conversationId: String, messageId: String, emoji: String) {
        // Optimistic update -- immediate UI feedback
        val key = "$messageId:$emoji"
        // Track the in-flight reaction as the user's own pending change
        pendingOwnReactions.add(key)

        // The same optimistic path as addReaction, with add set to false, so the count drops or
        // the reaction is removed at once.
        state.update { current ->
            val base = current.chatMessagesState
            val updated = updateReaction(
                base.messages,
                messageId = messageId,
                emoji = emoji,
                add = false,
            )
            // As in addReaction, only messages changes, but the search and presence fields are
            // copied again.
            val nextChat = base.copy(messages = updated)
            // Keep the search and presence slices in sync with the chat messages state
            current.copy(
                chatMessagesState = nextChat,
                searchState = current.searchState.copy(
                    showMessageSearch = nextChat.showSearch,
                    messageQuery = nextChat.searchQuery,
                    messageResults = nextChat.searchResults,
                    isSearchingMessages = nextChat.isSearching,
                ),
                presenceState = current.presenceState.copy(
                    typingUsers = nextChat.typingUsers,
                    otherParticipantLastReadSeq = nextChat.otherParticipantLastReadSeq,
                ),
            )
        }

        // A pending addReaction for the same messageId and emoji is canceled here, so only the
        // last tap within 300 ms reaches the server.
        reactionDebounceJobs[key]?.cancel()
        reactionDebounceJobs[key] = scope.launch {
            // Uses the same 300 ms window as addReaction, so both directions collapse in the same
            // way.
            delay(300)
            val success = conversationUseCase.removeReaction(conversationId, messageId, emoji)
            pendingOwnReactions.remove(key)
            reactionDebounceJobs.remove(key)
            // A failure is queued as REMOVE_REACTION with addReaction false. The local removal
            // stays in place.
            if (!success) {
                // Enqueue for offline outbox
                onEnqueueOutboxCommand(
                    OutboxItemUi(
                        localId = UUID.randomUUID().toString(),
                        conversationId = conversationId,
                        text = "",
                        attachmentUrls = emptyList(),
                        clientMessageId = UUID.randomUUID().toString(),
                        createdAt = Instant.now().toString().let { InboxMappers.formatDateTime(it) },
                        commandType = OutboxCommandType.REMOVE_REACTION,
                        messageId = messageId,
                        emoji = emoji,
                        addReaction = false,
                    )
                )
            }
        }
    }

    /**
     * Any reaction still waiting out its delay is dropped. No API call is made and nothing is
     * queued for it.
     */
    fun onCleared() {
        reactionDebounceJobs.values.forEach { it.cancel() }
        reactionDebounceJobs.clear()
        // Clearing the set means no key reports as pending after teardown, including ones whose
        // calls were cut short.
        pendingOwnReactions.clear()
    }

    // ------------------------------------------------------------------
    // Internal helpers
    // ------------------------------------------------------------------

    private inline fun List<ChatMessageUi>.replaceMessageById(
        messageId: String,
        transform: (ChatMessageUi) -> ChatMessageUi,
    ): List<ChatMessageUi> {
        // Only the first message with a matching id is replaced.
        val idx = indexOfFirst { it.id == messageId }
        if (idx < 0) return this
        // A new list is returned and the receiver is left untouched, so the StateFlow sees an
        // unequal value and emits it.
        return toMutableList().also { it[idx] = transform(it[idx]) }
    }

    /**
     * Returns a new message list with one message's reactions changed for the given emoji. It
     * returns the input list itself when the id is absent.
     */
    private fun updateReaction(
        messages: List<ChatMessageUi>,
        messageId: String,
        emoji: String,
        add: Boolean,
    ): List<ChatMessageUi> {
        // An unknown messageId returns the original list unchanged, so the caller's copy changes
        // nothing in messages.
        val idx = messages.indexOfFirst { it.id == messageId }
        if (idx < 0) return messages
        val msg = messages[idx]
        val reactions = msg.reactions.toMutableList()
        // Reactions are matched by emoji only. The first entry with that emoji is the one updated.
        val existing = reactions.indexOfFirst { it.emoji == emoji }
        if (add) {
            if (existing >= 0) {
                val r = reactions[existing]
                // Each add raises the count by one, even when reacted is already true. For
                // example, count 2 becomes 3.
                reactions[existing] = r.copy(count = r.count + 1, reacted = true)
            } else {
                // A new emoji is added at the end of the list, with count 1 and reacted true.
                reactions.add(ReactionUi(emoji = emoji, count = 1, reacted = true))
            }
        } else {
            if (existing >= 0) {
                val r = reactions[existing]
                // On removal a count of 3 becomes 2 with reacted false, and a count of 1 removes
                // the entry. An emoji not in the list changes nothing.
                if (r.count > 1) reactions[existing] = r.copy(count = r.count - 1, reacted = false)
                else reactions.removeAt(existing)
            }
        }
        // A fresh list is built even when the reactions did not change, so callers always get a
        // new instance when the id exists.
        return messages.toMutableList().also {
            it[idx] = msg.copy(reactions = reactions)
        }
    }
}
