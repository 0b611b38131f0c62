/*
 * Turns each realtime server event into a change to the inbox view model's shared state flow, or
 * into a debounced sync when the event cannot be applied as a delta. emit routes by scope before
 * it looks at the event type. DM request events refresh the request list only while that filter is
 * active. Events that arrive with no open conversation, or that name another conversation, only
 * touch the conversation list, and a payload event_version above 1 defers to sync. Every other
 * event goes through InboxWsDeltaReducer inside _state.update, and each branch copies the new chat
 * state's search and presence fields into searchState and presenceState so the mirrored sub-states
 * agree. Exceptions other than cancellation are logged, and emit returns normally.
 */
package com.raldenor.feature.inbox

import com.raldenor.core.common.util.Logger
import com.raldenor.shared.messaging.transport.WsServerEvent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Dispatches realtime server events to the matching state delta or state mutation.
 * Falls back to sync when event_version is unsupported or the payload is missing
 * fields, and ignores unknown events safely.
 */
internal class RealtimeEventCollector(
    private val model: InboxViewModel,
) : FlowCollector<WsServerEvent> {

    /**
     * The suppression covers the unchecked as? Map<String, Any?> casts below. At runtime only the
     * Map type is checked, so a map with non-string keys still passes the cast and yields null
     * lookups.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: WsServerEvent) {
        try {
        // The selection is read once from the current state value, so all routing below uses this
        // snapshot even if the selection changes while the event is being handled.
        val selectedId = model._state.value.chatMessagesState.selectedConversationId
        // dm.request_* events depend on the active filter, not on the selected conversation,
        // so they are handled before the selection check.
        val isBroadcastEvent = value.event == "dm.request_incoming" || value.event == "dm.request_updated"
        if (isBroadcastEvent) {
            // Refresh Requests view when the user is already looking at it.
            if (model._state.value.conversationListState.activeFilter == ConversationFilter.REQUESTS) {
                model.dmRequestDelegate.loadDmRequests()
            }
            // Returns whatever the filter is, so request events never reach the conversation list
            // or the message reducer.
            return
        }
        // With no conversation open, only message.created has an effect; reactions, edits, deletes
        // and receipts are dropped without a sync.
        if (selectedId == null) {
            if (value.event == "message.created") model.updateConversationListFromEvent(value)
            return
        }
        // Events targeted at a different conversation only update the conversation list.
        val evtConvId = value.conversationId
        // A null conversationId is not treated as foreign: the event falls through and is applied
        // to the selected conversation.
        if (evtConvId != null && evtConvId != selectedId) {
            model.updateConversationListFromEvent(value)
            return
        }
        // Unsupported event_version (> 1) falls back to sync.
        val evtVersion = value.payload["event_version"]?.toString()?.toIntOrNull()
        // A missing or non-numeric version parses to null and is handled as version 1. For example
        // "2" gives 2 and syncs, while "abc" gives null and continues.
        if (evtVersion != null && evtVersion > 1) {
            Logger.w("Inbox WS unsupported event_version=$evtVersion event=${value.event}; using sync fallback")
            // This path does not call updateConversationListFromEvent, so the list also waits for
            // the sync.
            model.debouncedSync()
            return
        }
        when (value.event) {
            "message.created" -> {
                // Only a Boolean true counts; a string "true" or a missing key takes the sync
                // branch.
                val enriched = value.payload["enriched"] == true
                val msgPayload = value.payload["payload"] as? Map<String, Any?>
                if (enriched && msgPayload != null) {
                    // Resolved outside the update lambda because MutableStateFlow.update may run
                    // the lambda more than once when a concurrent write wins the compare-and-set.
                    val deletedPlaceholder = model.appContext.getString(R.string.inbox_message_deleted)
                    var applied = false
                    // applied is reassigned on each attempt, so after update returns it reflects
                    // the attempt that was committed.
                    model._state.update { prev ->
                        val incoming = prev.chatMessagesState.messages
                        // The echo of the user's own message is marked as loaded ones are (Edit/Delete in its menu).
                        val merged = InboxWsDeltaReducer.applyMessageCreated(incoming, msgPayload, deletedPlaceholder)
                            ?.map { model.conversationUseCase.markOwn(it) }
                        applied = merged != null
                        // The counter goes up by at most 1 per event, because sizes are compared
                        // rather than inserts counted. For example 20 messages becoming 21 adds 1,
                        // while 20 staying 20 (an echo replacing its pending copy) adds 0.
                        if (merged != null) {
                            // Unread counter for "new messages while scrolled up", bumped by 1 per inserted message.
                            val nextChat = prev.chatMessagesState.copy(
                                messages = merged,
                                newMessagesWhileScrolledUp = prev.chatMessagesState.newMessagesWhileScrolledUp +
                                    if (merged.size > incoming.size) 1 else 0,
                            )
                            // Search and presence fields are copied from the new chat state so the
                            // separate sub-states show the same values.
                            prev.copy(
                                chatMessagesState = nextChat,
                                searchState = prev.searchState.copy(
                                    showMessageSearch = nextChat.showSearch,
                                    messageQuery = nextChat.searchQuery,
                                    messageResults = nextChat.searchResults,
                                    isSearchingMessages = nextChat.isSearching,
                                ),
                                presenceState = prev.presenceState.copy(
                                    typingUsers = nextChat.typingUsers,
                                    otherParticipantLastReadSeq = nextChat.otherParticipantLastReadSeq,
                                ),
                            )
                        } else {
                            // Returning prev unchanged leaves the state flow value as it was, so
                            // collectors see no change.
                            prev
                        }
                    }
                    // The sync is triggered after update, outside the lambda, so lambda retries
                    // cannot schedule it more than once.
                    if (!applied) {
                        // Reducer could not apply the message: sync fallback.
                        model.debouncedSync()
                    }
                } else {
                    // Not enriched or payload missing: sync fallback.
                    model.debouncedSync()
                }
                // Runs for every message.created that reaches this branch, including the sync
                // fallbacks, so the conversation list preview is always refreshed.
                model.updateConversationListFromEvent(value)
            }
            "reaction.added" -> {
                val msgPayload = value.payload["payload"] as? Map<String, Any?>
                val msgId = msgPayload?.get("message_id")?.toString()
                val emoji = msgPayload?.get("emoji")?.toString()
                // Only absent or null fields trigger sync; any present value is stringified, so a
                // blank id or emoji is passed to the reducer.
                if (msgId == null || emoji == null) {
                    // Missing required field: sync fallback.
                    model.debouncedSync()
                } else {
                    // Skip echoes of this device's own pending reactions.
                    val pendingId = "${msgId}:${emoji}"
                    // The pending key has the form "messageId:emoji", for example "m7:heart". A
                    // match skips the event entirely, with no state change and no sync.
                    if (!model.chatActionsDelegate.isOwnReactionPending(pendingId)) {
                        // The reducer's result is used directly, with no applied check, so a
                        // reaction on a message not in the list produces no sync.
                        model._state.update { prev ->
                            val nextChat = prev.chatMessagesState.copy(
                                messages = InboxWsDeltaReducer.applyReaction(
                                    messages = prev.chatMessagesState.messages,
                                    messageId = msgId,
                                    emoji = emoji,
                                    added = true,
                                ),
                            )
                            prev.copy(
                                chatMessagesState = nextChat,
                                searchState = prev.searchState.copy(
                                    showMessageSearch = nextChat.showSearch,
                                    messageQuery = nextChat.searchQuery,
                                    messageResults = nextChat.searchResults,
                                    isSearchingMessages = nextChat.isSearching,
                                ),
                                presenceState = prev.presenceState.copy(
                                    typingUsers = nextChat.typingUsers,
                                    otherParticipantLastReadSeq = nextChat.otherParticipantLastReadSeq,
                                ),
                            )
                        }
                    }
                }
            }
            "reaction.removed" -> {
                // Same extraction and null rule as reaction.added.
                val msgPayload = value.payload["payload"] as? Map<String, Any?>
                val msgId = msgPayload?.get("message_id")?.toString()
                val emoji = msgPayload?.get("emoji")?.toString()
                if (msgId == null || emoji == null) {
                    model.debouncedSync()
                } else {
                    val pendingId = "${msgId}:${emoji}"
                    // The pending key has no add/remove marker, so a pending own reaction
                    // suppresses both added and removed echoes for that message and emoji.
                    if (!model.chatActionsDelegate.isOwnReactionPending(pendingId)) {
                        model._state.update { prev ->
                            val nextChat = prev.chatMessagesState.copy(
                                messages = InboxWsDeltaReducer.applyReaction(
                                    messages = prev.chatMessagesState.messages,
                                    messageId = msgId,
                                    emoji = emoji,
                                    added = false,
                                ),
                            )
                            prev.copy(
                                chatMessagesState = nextChat,
                                searchState = prev.searchState.copy(
                                    showMessageSearch = nextChat.showSearch,
                                    messageQuery = nextChat.searchQuery,
                                    messageResults = nextChat.searchResults,
                                    isSearchingMessages = nextChat.isSearching,
                                ),
                                presenceState = prev.presenceState.copy(
                                    typingUsers = nextChat.typingUsers,
                                    otherParticipantLastReadSeq = nextChat.otherParticipantLastReadSeq,
                                ),
                            )
                        }
                    }
                }
            }
            "message.edited", "message.updated" -> {
                // Edits use the same enriched rule as message.created: both the flag and a nested
                // payload map are required.
                val enriched = value.payload["enriched"] == true
                val msgPayload = value.payload["payload"] as? Map<String, Any?>
                if (enriched && msgPayload != null) {
                    var applied = false
                    // Here the tombstone string is looked up inside the lambda, so it is fetched
                    // again on each update attempt.
                    model._state.update { prev ->
                        val nextMessages = InboxWsDeltaReducer.applyMessageEdited(
                            messages = prev.chatMessagesState.messages,
                            payload = msgPayload,
                            tombstoneFallback = model.appContext.getString(R.string.inbox_message_deleted),
                        )?.map { model.conversationUseCase.markOwn(it) }
                        // A null result from applyMessageEdited means the edit could not be
                        // placed, and leads to the sync below.
                        applied = nextMessages != null
                        if (nextMessages != null) {
                            val nextChat = prev.chatMessagesState.copy(messages = nextMessages)
                            prev.copy(
                                chatMessagesState = nextChat,
                                searchState = prev.searchState.copy(
                                    showMessageSearch = nextChat.showSearch,
                                    messageQuery = nextChat.searchQuery,
                                    messageResults = nextChat.searchResults,
                                    isSearchingMessages = nextChat.isSearching,
                                ),
                                presenceState = prev.presenceState.copy(
                                    typingUsers = nextChat.typingUsers,
                                    otherParticipantLastReadSeq = nextChat.otherParticipantLastReadSeq,
                                ),
                            )
                        } else {
                            prev
                        }
                    }
                    if (!applied) {
                        // Reducer could not apply the edit: sync fallback.
                        model.debouncedSync()
                    }
                } else {
                    // Unlike message.created, a non-enriched edit does not update the conversation
                    // list.
                    model.debouncedSync()
                }
            }
            "message.deleted" -> {
                val msgPayload = value.payload["payload"] as? Map<String, Any?>
                val msgId = msgPayload?.get("message_id")?.toString()
                // The server's `deleted_at` timestamp is passed on to the reducer.
                val deletedAt = msgPayload?.get("deleted_at")?.toString()
                // A blank id also falls back to sync. deletedAt may be null and is still passed
                // on.
                if (msgId.isNullOrBlank()) {
                    model.debouncedSync()
                } else {
                    // The reducer returns a list directly, so a delete for an unknown id changes
                    // nothing and triggers no sync.
                    model._state.update { prev ->
                        val nextChat = prev.chatMessagesState.copy(
                            messages = InboxWsDeltaReducer.applyMessageDeleted(
                                messages = prev.chatMessagesState.messages,
                                messageId = msgId,
                                deletedAt = deletedAt,
                                tombstoneFallback = model.appContext.getString(R.string.inbox_message_deleted),
                            ),
                        )
                        prev.copy(
                            chatMessagesState = nextChat,
                            searchState = prev.searchState.copy(
                                showMessageSearch = nextChat.showSearch,
                                messageQuery = nextChat.searchQuery,
                                messageResults = nextChat.searchResults,
                                isSearchingMessages = nextChat.isSearching,
                            ),
                            presenceState = prev.presenceState.copy(
                                typingUsers = nextChat.typingUsers,
                                otherParticipantLastReadSeq = nextChat.otherParticipantLastReadSeq,
                            ),
                        )
                    }
                }
            }
            "typing.changed" -> {
                // Typing state is handled entirely by the presence delegate, without touching
                // _state here.
                model.searchPresenceDelegate.handleRemoteTyping(value)
            }
            "receipt.updated" -> {
                val msgPayload = value.payload["payload"] as? Map<String, Any?>
                // Nested payload value first, top-level value as fallback.
                val readSeq = msgPayload?.get("last_read_seq")?.toString()?.toLongOrNull()
                    ?: value.payload["last_read_seq"]?.toString()?.toLongOrNull()
                // Delivered sequence uses the same nested-then-top-level lookup as the read
                // sequence.
                val deliveredSeq = msgPayload?.get("last_delivered_seq")?.toString()?.toLongOrNull()
                    ?: value.payload["last_delivered_seq"]?.toString()?.toLongOrNull()
                val currentState = model._state.value.presenceState
                // Only a strictly greater value counts. With a current read seq of 40, an event
                // with 40 is ignored and 41 advances.
                val readAdvanced = readSeq != null && readSeq > currentState.otherParticipantLastReadSeq
                val deliveredAdvanced = deliveredSeq != null && deliveredSeq > currentState.otherParticipantLastDeliveredSeq
                // The comparison uses a snapshot taken before update, while the lambda reads prev,
                // which may be newer.
                if (readAdvanced || deliveredAdvanced) {
                    model._state.update { prev ->
                        val effectiveReadSeq = if (readAdvanced) readSeq!! else prev.presenceState.otherParticipantLastReadSeq
                        val effectiveDeliveredSeq = if (deliveredAdvanced) deliveredSeq!! else prev.presenceState.otherParticipantLastDeliveredSeq
                        // Message receipt marks and the chat state's own sequence fields are set
                        // from the same effective values.
                        val nextChat = prev.chatMessagesState.copy(
                            messages = InboxWsDeltaReducer.applyDeliveryReceipt(
                                messages = prev.chatMessagesState.messages,
                                otherLastReadSeq = effectiveReadSeq,
                                otherLastDeliveredSeq = effectiveDeliveredSeq,
                            ),
                            otherParticipantLastReadSeq = effectiveReadSeq,
                            otherParticipantLastDeliveredSeq = effectiveDeliveredSeq,
                        )
                        // The shared mirror step copies only the read sequence into presenceState,
                        // not the delivered one.
                        val nextState = prev.copy(
                            chatMessagesState = nextChat,
                            searchState = prev.searchState.copy(
                                showMessageSearch = nextChat.showSearch,
                                messageQuery = nextChat.searchQuery,
                                messageResults = nextChat.searchResults,
                                isSearchingMessages = nextChat.isSearching,
                            ),
                            presenceState = prev.presenceState.copy(
                                typingUsers = nextChat.typingUsers,
                                otherParticipantLastReadSeq = nextChat.otherParticipantLastReadSeq,
                            ),
                        )
                        // The delivered sequence is written to presence here because the mirror
                        // step above leaves it unchanged.
                        val nextPresence = nextState.presenceState.copy(
                            otherParticipantLastReadSeq = effectiveReadSeq,
                            otherParticipantLastDeliveredSeq = effectiveDeliveredSeq,
                        )
                        // The read sequence and typing users are copied back from presence so chat
                        // and presence hold identical values.
                        nextState.copy(
                            chatMessagesState = nextState.chatMessagesState.copy(
                                otherParticipantLastReadSeq = nextPresence.otherParticipantLastReadSeq,
                                typingUsers = nextPresence.typingUsers,
                            ),
                            presenceState = nextPresence,
                        )
                    }
                }
            }
            "conversation.joined", "conversation.left" -> {
                // Membership events are only logged.
                Logger.d("Inbox WS membership event=${value.event} acknowledged")
            }
            else -> Logger.d("Inbox WS unhandled event=${value.event}; ignoring")
        }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation keeps propagating; the generic catch below would
            // otherwise swallow it. On the JVM the kotlinx CancellationException is this same
            // class.
            throw e
        } catch (e: Exception) {
            // After logging, emit returns normally, so the upstream flow goes on delivering later
            // events.
            Logger.e("observeRealtimeEvents collect error for event=${value.event}", e)
        }
    }
}
