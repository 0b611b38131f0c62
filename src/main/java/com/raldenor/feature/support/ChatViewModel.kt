/*
 * Runs a support chat screen: intents from the UI become coroutines on viewModelScope, and their
 * results come back as one ChatState in a StateFlow plus one-shot ChatEffect values from a
 * buffered channel. Loading, sending and retrying try the MessagingApi conversation endpoints
 * first and fall back to SupportRepository ticket calls when those report failure, the send
 * fallback being limited to plain text. A WebSocket client supplies connection state and realtime
 * events. Sync asks for messages after the highest seq already held and for events after
 * syncEventCursor. The typing flag, the upload counter and that cursor are plain fields shared by
 * all these coroutines, which run on the main dispatcher that viewModelScope uses.
 */
package com.raldenor.feature.support

import android.content.Context
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.messaging.ActiveConversationTracker
import com.raldenor.core.common.messaging.NotificationCanceller
import com.raldenor.core.network.api.AddReactionRequest
import com.raldenor.core.network.api.AttachmentInputDto
import com.raldenor.core.network.api.MarkReadRequest
import com.raldenor.core.network.api.MessagingApi
import com.raldenor.core.network.api.MessagingEventDto
import com.raldenor.core.network.api.MessagingMessageDto
import com.raldenor.core.network.api.SendMessageRequest
import com.raldenor.domain.support.model.SenderType as DomainSenderType
import com.raldenor.domain.support.model.TicketStatus as DomainTicketStatus
import com.raldenor.domain.support.repository.SupportRepository
import com.raldenor.feature.support.model.TicketStatus
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The ticket id comes from the saved-state key "ticketId". While a ticket is open it stays
 * registered with activeConversationTracker until onCleared.
 */
@HiltViewModel
class ChatViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val savedStateHandle: SavedStateHandle,
    private val repository: SupportRepository,
    private val messagingApi: MessagingApi,
    internal val messagingWebSocketClient: SupportMessagingWebSocketClient,
    private val activeConversationTracker: ActiveConversationTracker,
    private val notificationCanceller: NotificationCanceller,
) : ViewModel() {

    /**
     * Last typing value sent over the socket. emitTypingIfNeeded compares against it so only
     * changes go out: typing "h" and then "he" sends true once, not twice.
     */
    private var typingSent: Boolean = false
    // Uploads still running (each counts until its finally), so the shared flag clears only when
    // the last one ends.
    private var activeUploads = 0
    /**
     * Event id that the next sync passes as afterEventId. Each V2 load sets it back to null, and a
     * sync only replaces it when the response carries a nextEventId, so a response without one
     * keeps the old cursor.
     */
    private var syncEventCursor: Long? = null

    /**
     * Every change goes through update, so coroutines finishing in any order each apply their copy
     * to the newest state and none is lost.
     */
    internal val _state = MutableStateFlow(ChatState())
    val state: StateFlow<ChatState> = _state.asStateFlow()

    /**
     * With receiveAsFlow each effect reaches only one collector and is consumed once received, so
     * effects such as errors or snackbars are not replayed to a new collector.
     */
    private val _effect = Channel<ChatEffect>(Channel.BUFFERED)
    val effect: Flow<ChatEffect> = _effect.receiveAsFlow()

    /**
     * The socket collectors start before the first load. A missing "ticketId" does not fail the
     * load; it leads to the local welcome message instead.
     */
    init {
        observeRealtimeConnection()
        observeRealtimeEvents()

        val ticketId = savedStateHandle.get<String>("ticketId")
        loadChat(ticketId)
    }

    /**
     * The single entry point from the UI. Most branches launch a coroutine and return at once, so
     * state changes arrive later through state and effect.
     */
    fun onIntent(intent: ChatIntent) {
        when (intent) {
            is ChatIntent.LoadChat -> loadChat(intent.ticketId)
            is ChatIntent.UpdateInput -> updateInput(intent.text)
            ChatIntent.SendMessage -> sendMessage()
            is ChatIntent.RetryMessage -> retryMessage(intent.messageId)
            is ChatIntent.DeleteMessage -> deleteMessage(intent.messageId)
            is ChatIntent.AttachImage -> uploadAttachment(intent.uri, forcedKind = "image")
            is ChatIntent.AttachVoice -> uploadAttachment(intent.uri, forcedKind = "audio")
            is ChatIntent.RemovePendingAttachment -> {
                // Removes every pending attachment with that url. uploadAttachment keeps urls
                // distinct, so at most one entry matches.
                _state.update {
                    it.copy(
                        pendingAttachments = it.pendingAttachments.filterNot { att -> att.url == intent.url },
                    )
                }
            }
            ChatIntent.ClearPendingAttachments -> {
                _state.update { it.copy(pendingAttachments = emptyList()) }
            }
            is ChatIntent.AddReaction -> addReaction(intent.messageId, intent.emoji)
            is ChatIntent.RemoveReaction -> removeReaction(intent.messageId, intent.emoji)
            ChatIntent.MarkAsRead -> markAsRead()
            ChatIntent.Reconnect -> reconnect()
            ChatIntent.CloseTicket -> closeTicket()
            ChatIntent.ClearError -> clearError()
        }
    }

    /**
     * The tracker and notification calls run synchronously before the coroutine, so the
     * conversation counts as active at once. The V2 load is tried first, and the legacy repository
     * is used only when it returns false.
     */
    private fun loadChat(ticketId: String?) {
        ticketId?.let {
            activeConversationTracker.setActive(it)
            notificationCanceller.cancelConversationNotifications(it)
        }
        viewModelScope.launch {
            // isLoading is cleared on every path below: by the V2 success update, by the legacy
            // success or failure update, by the welcome branch or by the catch.
            _state.update { it.copy(ticketId = ticketId, isLoading = true) }

            try {
                if (ticketId != null) {
                    val usedMessagingV2 = loadViaMessagingV2(ticketId)
                    if (!usedMessagingV2) {
                        loadViaLegacyRepository(ticketId)
                    }
                } else {
                    // With no ticket there is nothing to fetch. A bot greeting with a random id is
                    // shown, already marked read, and sendMessage later creates the ticket.
                    val welcomeMsg = ChatMessage(
                        id = UUID.randomUUID().toString(),
                        content = "Welcome to RaldeNor Support! I'm here to help you with any questions " +
                            "about your node, earnings, or technical issues. How can I assist you today?",
                        senderType = SenderType.BOT,
                        timestamp = Instant.now(),
                        isRead = true,
                    )
                    _state.update {
                        it.copy(
                            ticketSubject = null,
                            messages = listOf(welcomeMsg),
                            isLoading = false,
                        )
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that clearing the ViewModel still stops this
                // coroutine; the generic catch below would otherwise swallow it.
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }

    /**
     * Returns true only after a successful list call, and false on a non-2xx response or any
     * exception, which sends loadChat to the legacy path. A successful response with a null body
     * still counts and shows an empty list.
     */
    private suspend fun loadViaMessagingV2(conversationId: String): Boolean {
        return try {
            // The full list below replaces all messages, so event tracking restarts from no
            // cursor. While the cursor is null, sync records the next one but does not apply
            // events.
            syncEventCursor = null
            val response = messagingApi.listMessages(
                conversationId = conversationId,
                limit = 100
            )
            if (!response.isSuccessful) return false

            val payload = response.body()
            // Example: messages with seq 3, 7 and 5 give lastSeq 7, and markRead is sent with 7. A
            // null body gives an empty list and lastSeq 0, so no markRead is sent.
            val mapped = payload?.messages?.map { it.toChatMessage() } ?: emptyList()
            val lastSeq = payload?.messages?.maxOfOrNull { it.seq } ?: 0L
            if (lastSeq > 0) {
                // A failed markRead does not fail the load, since the list request succeeded.
                try {
                    messagingApi.markRead(conversationId, MarkReadRequest(lastReadSeq = lastSeq))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // The load continues when the read position cannot be stored.
                }
            }

            // The elvis operators keep the subject and status that earlier state already holds;
            // only a first load gets "Support" and IN_PROGRESS.
            _state.update {
                it.copy(
                    messages = mapped,
                    ticketSubject = it.ticketSubject ?: "Support",
                    ticketStatus = it.ticketStatus ?: TicketStatus.IN_PROGRESS,
                    isLoading = false,
                )
            }
            // The socket joins the conversation only after the list is in state, and only on the
            // V2 path.
            messagingWebSocketClient.joinConversation(conversationId)
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Both requests are awaited one after the other before either result is checked. A failed
     * ticket request reports its own error and discards the message result. The ticket's subject
     * and status are set only when both succeed.
     */
    private suspend fun loadViaLegacyRepository(ticketId: String) {
        val ticketResult = repository.getTicket(ticketId)
        val messagesResult = repository.getMessages(ticketId, page = 1, limit = 100)
        ticketResult
            .onSuccess { ticket ->
                messagesResult
                    .onSuccess { pageResult ->
                        val mapped = pageResult.messages.map { domain ->
                            ChatMessage(
                                id = domain.id,
                                content = domain.content,
                                senderType = mapDomainSenderType(domain.senderType),
                                timestamp = domain.createdAt,
                                isRead = domain.isRead,
                                status = MessageStatus.SENT,
                            )
                        }
                        _state.update {
                            it.copy(
                                ticketSubject = ticket.subject,
                                ticketStatus = mapDomainTicketStatus(ticket.status),
                                messages = mapped,
                                isLoading = false,
                            )
                        }
                    }
                    .onFailure { e ->
                        _state.update { it.copy(isLoading = false, error = e.message) }
                    }
            }
            .onFailure { e ->
                _state.update { it.copy(isLoading = false, error = e.message) }
            }
    }

    /**
     * SYSTEM has no counterpart on the screen and is shown as BOT.
     */
    private fun mapDomainSenderType(senderType: DomainSenderType): SenderType = when (senderType) {
        DomainSenderType.USER -> SenderType.USER
        DomainSenderType.AGENT -> SenderType.AGENT
        DomainSenderType.BOT -> SenderType.BOT
        DomainSenderType.SYSTEM -> SenderType.BOT
    }

    /**
     * WAITING_AGENT folds into IN_PROGRESS; the other statuses map one to one.
     */
    private fun mapDomainTicketStatus(status: DomainTicketStatus): TicketStatus = when (status) {
        DomainTicketStatus.OPEN -> TicketStatus.OPEN
        DomainTicketStatus.IN_PROGRESS -> TicketStatus.IN_PROGRESS
        DomainTicketStatus.WAITING_USER -> TicketStatus.WAITING_USER
        DomainTicketStatus.WAITING_AGENT -> TicketStatus.IN_PROGRESS
        DomainTicketStatus.RESOLVED -> TicketStatus.RESOLVED
        DomainTicketStatus.CLOSED -> TicketStatus.CLOSED
    }

    /**
     * Called on each edit. Typing is true when the text has any non-blank character, and
     * emitTypingIfNeeded drops repeats.
     */
    private fun updateInput(text: String) {
        _state.update { it.copy(inputText = text) }
        emitTypingIfNeeded(text.isNotBlank())
    }

    /**
     * Reads the input synchronously and does nothing when the trimmed text is blank and there are
     * no pending attachments. Otherwise an optimistic SENDING message is added, and the input and
     * pending attachments are cleared before any network call.
     */
    private fun sendMessage() {
        val currentState = _state.value
        val text = currentState.inputText.trim()
        val attachments = currentState.pendingAttachments
        if (text.isBlank() && attachments.isEmpty()) return

        viewModelScope.launch {
            // The same random value is the list id and the clientMessageId. Later updates find the
            // message by this id, and retryMessage sends the clientMessageId again.
            val localId = UUID.randomUUID().toString()
            val messageType = resolveMessageType(text, attachments)
            val userMsg = ChatMessage(
                id = localId,
                messageType = messageType,
                content = text,
                attachments = attachments,
                clientMessageId = localId,
                senderType = SenderType.USER,
                timestamp = Instant.now(),
                status = MessageStatus.SENDING,
            )
            _state.update {
                it.copy(
                    messages = it.messages + userMsg,
                    inputText = "",
                    isSending = true,
                    pendingAttachments = emptyList(),
                )
            }

            // Sent after the optimistic message is in state, so the scroll covers the new bubble.
            _effect.send(ChatEffect.ScrollToBottom)

            try {
                // The ticket id is read after launch, from the latest state.
                val ticketId = _state.value.ticketId
                if (ticketId != null) {
                    val sentViaV2 = sendViaMessagingV2(
                        conversationId = ticketId,
                        text = text,
                        localMessageId = localId,
                        clientMessageId = localId,
                        messageType = messageType,
                        attachments = attachments,
                    )
                    if (!sentViaV2) {
                        // The legacy endpoint only takes text. Example: a "voice" message, or any
                        // message with attachments, is marked FAILED instead of falling back.
                        if (attachments.isEmpty() && messageType == "text") {
                            sendViaLegacyRepository(ticketId = ticketId, text = text, localMessageId = localId)
                        } else {
                            markFailed(localId, "Failed to send attachment message")
                        }
                    }
                } else {
                    // Without a ticket, the text itself creates one: the first 100 characters
                    // become the subject, the full text the description, and the category is
                    // "general". Attachments are refused because there is no conversation to
                    // attach them to yet.
                    if (attachments.isNotEmpty()) {
                        markFailed(localId, "Create ticket with text first, then send attachments")
                        return@launch
                    }

                    repository.createTicket(
                        category = "general",
                        subject = text.take(100),
                        description = text,
                    )
                        .onSuccess { ticket ->
                            _state.update { state ->
                                state.copy(
                                    ticketId = ticket.id,
                                    ticketSubject = ticket.subject,
                                    messages = state.messages.map { message ->
                                        if (message.id == localId) {
                                            // The optimistic message keeps its local id and only
                                            // changes status; no server message replaces it on
                                            // this path.
                                            message.copy(status = MessageStatus.SENT)
                                        } else {
                                            message
                                        }
                                    },
                                    isSending = false,
                                )
                            }
                            // Joins the new conversation so realtime events for the ticket start
                            // arriving.
                            messagingWebSocketClient.joinConversation(ticket.id)
                            _effect.send(ChatEffect.MessageSent)
                        }
                        .onFailure { e ->
                            markFailed(localId, e.message)
                        }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                markFailed(localId, e.message)
            }

            // Sends a stop-typing signal once the send attempt finishes. emitTypingIfNeeded skips
            // it if false was already sent.
            emitTypingIfNeeded(false)
        }
    }

    /**
     * Returns true only for a 2xx response with a body. The optimistic entry is then replaced
     * whole by the server message, with its server id and seq, and marked SENT. On false the
     * message stays SENDING, and the caller decides between the legacy fallback and FAILED.
     */
    private suspend fun sendViaMessagingV2(
        conversationId: String,
        text: String,
        localMessageId: String,
        clientMessageId: String,
        messageType: String,
        attachments: List<ChatAttachment>,
    ): Boolean {
        return try {
            val response = messagingApi.sendMessage(
                conversationId = conversationId,
                request = SendMessageRequest(
                    messageType = messageType,
                    textContent = text,
                    clientMessageId = clientMessageId,
                    attachments = attachments.map {
                        // The values are passed by position, so their order must match the
                        // constructor of AttachmentInputDto.
                        AttachmentInputDto(it.uploadId, it.kind, it.url, it.mimeType, it.sizeBytes, it.durationMs)
                    },
                )
            )
            if (!response.isSuccessful) return false
            val sent = response.body() ?: return false

            _state.update { state ->
                state.copy(
                    messages = state.messages.map { message ->
                        if (message.id == localMessageId) {
                            sent.toChatMessage().copy(status = MessageStatus.SENT)
                        } else {
                            message
                        }
                    },
                    isSending = false,
                )
            }
            _effect.send(ChatEffect.MessageSent)
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Fetches messages after the highest seq held and events after the cursor. It returns true
     * also when nothing is new, and false on a non-2xx response, a null body or an exception.
     * Example: with messages up to seq 12, afterSeq is 12.
     */
    internal suspend fun syncViaMessagingV2(conversationId: String): Boolean {
        // An empty list gives 0, so the request asks for everything from the start.
        val currentMaxSeq = _state.value.messages.maxOfOrNull { it.seq } ?: 0L
        return try {
            val response = messagingApi.syncMessages(
                conversationId = conversationId,
                afterSeq = currentMaxSeq,
                afterEventId = syncEventCursor,
                limit = 100,
            )
            if (!response.isSuccessful) return false
            val payload = response.body() ?: return false
            val messages = payload.messages.map { it.toChatMessage() }
            val events = payload.events ?: emptyList()
            // Nothing new: only the cursor moves, and no read position is sent.
            if (messages.isEmpty() && events.isEmpty()) {
                syncEventCursor = payload.nextEventId ?: syncEventCursor
                return true
            }

            if (messages.isNotEmpty()) {
                // associateBy keeps the last value for each id, so a synced copy replaces the
                // local one, and the stable sort by seq restores order. Example: local a(1), b(2)
                // plus synced b(2, edited), c(3) gives a, edited b, c.
                _state.update { state ->
                    val merged = (state.messages + messages)
                        .associateBy { it.id }
                        .values
                        .sortedBy { it.seq }
                    state.copy(messages = merged)
                }
            }
            // Events are applied only when a cursor already existed before this call. The first
            // sync after a load just records the cursor returned by the server.
            if (syncEventCursor != null && events.isNotEmpty()) {
                applySyncEvents(events)
            }
            syncEventCursor = payload.nextEventId ?: syncEventCursor

            // The read position is taken from the merged list, and both the REST markRead and the
            // socket receipt are sent whenever anything new arrived.
            val lastSeq = _state.value.messages.maxOfOrNull { it.seq } ?: 0L
            if (lastSeq > 0) {
                try {
                    messagingApi.markRead(conversationId, MarkReadRequest(lastReadSeq = lastSeq))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // The realtime read receipt is still sent when the REST call fails.
                }
                messagingWebSocketClient.sendReadReceipt(conversationId, lastSeq)
            }
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The list is rebuilt inside update, so the reducer always sees the newest messages.
     */
    private fun applySyncEvents(events: List<MessagingEventDto>) {
        _state.update { state ->
            state.copy(messages = SupportSyncEventReducer.reduce(state.messages, events))
        }
    }

    /**
     * Returns nothing, so callers cannot tell the outcome; success swaps in the server id and
     * marks SENT, while failure marks FAILED and sets error. Both clear isSending.
     */
    private suspend fun sendViaLegacyRepository(
        ticketId: String,
        text: String,
        localMessageId: String,
    ) {
        repository.sendMessage(
            ticketId = ticketId,
            content = text,
            contentType = "text",
        ).onSuccess { sent ->
            _state.update { state ->
                state.copy(
                    messages = state.messages.map { msg ->
                        if (msg.id == localMessageId) {
                            msg.copy(id = sent.id, status = MessageStatus.SENT)
                        } else {
                            msg
                        }
                    },
                    isSending = false,
                )
            }
            _effect.send(ChatEffect.MessageSent)
        }.onFailure { e ->
            _state.update { state ->
                state.copy(
                    messages = state.messages.map { msg ->
                        if (msg.id == localMessageId) {
                            msg.copy(status = MessageStatus.FAILED)
                        } else {
                            msg
                        }
                    },
                    isSending = false,
                    error = e.message,
                )
            }
        }
    }

    /**
     * Does nothing when the message or the ticket id is missing. The message is captured before
     * its status changes back to SENDING, and its content, type and attachments are resent as they
     * were.
     */
    private fun retryMessage(messageId: String) {
        viewModelScope.launch {
            val message = _state.value.messages.firstOrNull { it.id == messageId } ?: return@launch
            val ticketId = _state.value.ticketId ?: return@launch

            _state.update { state ->
                state.copy(
                    messages = state.messages.map { msg ->
                        if (msg.id == messageId) {
                            msg.copy(status = MessageStatus.SENDING)
                        } else {
                            msg
                        }
                    },
                )
            }

            try {
                // Messages without a clientMessageId fall back to their list id as the idempotency
                // value.
                val resendClientId = message.clientMessageId ?: message.id
                val sentViaV2 = sendViaMessagingV2(
                    conversationId = ticketId,
                    text = message.content,
                    localMessageId = message.id,
                    clientMessageId = resendClientId,
                    messageType = message.messageType,
                    attachments = message.attachments,
                )
                if (!sentViaV2) {
                    // The same text-only fallback rule as in sendMessage.
                    if (message.messageType == "text" && message.attachments.isEmpty()) {
                        sendViaLegacyRepository(ticketId = ticketId, text = message.content, localMessageId = messageId)
                    } else {
                        markFailed(message.id, "Retry failed")
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                markFailed(message.id, "Retry failed")
            }
        }
    }

    /**
     * Changes only the matching entry in state, and an unknown id leaves the list as it is.
     * Content becomes the existing tombstone text or "Message deleted", and attachments are
     * dropped.
     */
    private fun deleteMessage(messageId: String) {
        _state.update { state ->
            state.copy(
                messages = state.messages.map { msg ->
                    if (msg.id == messageId) {
                        msg.copy(
                            content = msg.tombstoneText ?: "Message deleted",
                            attachments = emptyList(),
                            isDeleted = true,
                            deletedAt = Instant.now(),
                            tombstoneText = msg.tombstoneText ?: "Message deleted",
                        )
                    } else {
                        msg
                    }
                },
            )
        }
    }

    /**
     * Needs a ticket id. ok is true whenever the call returns without throwing; the new reaction
     * counts come from the sync that follows, not from this response.
     */
    private fun addReaction(messageId: String, emoji: String) {
        val ticketId = _state.value.ticketId ?: return
        viewModelScope.launch {
            val ok = try {
                messagingApi.addReaction(
                    conversationId = ticketId,
                    messageId = messageId,
                    request = AddReactionRequest(emoji = emoji),
                )
                true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                false
            }
            if (ok) {
                syncViaMessagingV2(ticketId)
            } else {
                _effect.send(ChatEffect.ShowError("Failed to add reaction"))
            }
        }
    }

    private fun removeReaction(messageId: String, emoji: String) {
        val ticketId = _state.value.ticketId ?: return
        viewModelScope.launch {
            val ok = try {
                messagingApi.removeReaction(
                    conversationId = ticketId,
                    messageId = messageId,
                    emoji = emoji,
                )
                true
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                false
            }
            if (ok) {
                syncViaMessagingV2(ticketId)
            } else {
                _effect.send(ChatEffect.ShowError("Failed to remove reaction"))
            }
        }
    }

    /**
     * First marks every unread message not sent by the user as read in state. The server is told
     * only when there is a ticket and a positive seq.
     */
    private fun markAsRead() {
        _state.update { state ->
            state.copy(
                messages = state.messages.map { msg ->
                    if (!msg.isRead && msg.senderType != SenderType.USER) {
                        msg.copy(isRead = true)
                    } else {
                        msg
                    }
                },
            )
        }

        val ticketId = _state.value.ticketId ?: return
        // Taken from the list after the local update. Messages without a positive seq, such as the
        // welcome message, stop here.
        val lastSeq = _state.value.messages.maxOfOrNull { it.seq } ?: 0L
        if (lastSeq <= 0) return
        viewModelScope.launch {
            try {
                messagingApi.markRead(ticketId, MarkReadRequest(lastReadSeq = lastSeq))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The realtime read receipt is still sent when the REST call fails.
            }
            messagingWebSocketClient.sendReadReceipt(ticketId, lastSeq)
        }
    }

    /**
     * Shows RECONNECTING, forces the socket to reconnect, and then refreshes messages. A missing
     * ticket goes straight to CONNECTED, since there is nothing to sync.
     */
    private fun reconnect() {
        viewModelScope.launch {
            _state.update { it.copy(connectionStatus = ConnectionStatus.RECONNECTING) }
            messagingWebSocketClient.forceReconnect()
            try {
                val ticketId = _state.value.ticketId
                if (ticketId == null) {
                    _state.update { it.copy(connectionStatus = ConnectionStatus.CONNECTED) }
                    return@launch
                }

                // The || short-circuits: the full reload, which also resets the event cursor, runs
                // only when the incremental sync returns false.
                val syncedViaV2 = syncViaMessagingV2(ticketId) || loadViaMessagingV2(ticketId)
                if (syncedViaV2) {
                    _state.update { it.copy(connectionStatus = ConnectionStatus.CONNECTED) }
                    return@launch
                }

                // Fallback: legacy page fetch if V2 reload fails.
                repository.getMessages(ticketId, page = 1, limit = 100)
                    .onSuccess { pageResult ->
                        val mapped = pageResult.messages.map { domain ->
                            ChatMessage(
                                id = domain.id,
                                content = domain.content,
                                senderType = mapDomainSenderType(domain.senderType),
                                timestamp = domain.createdAt,
                                isRead = domain.isRead,
                                status = MessageStatus.SENT,
                            )
                        }
                        _state.update {
                            it.copy(
                                messages = mapped,
                                connectionStatus = ConnectionStatus.CONNECTED,
                            )
                        }
                    }
                    .onFailure { e ->
                        _state.update {
                            it.copy(
                                connectionStatus = ConnectionStatus.DISCONNECTED,
                                error = e.message,
                            )
                        }
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update {
                    it.copy(
                        connectionStatus = ConnectionStatus.DISCONNECTED,
                        error = e.message,
                    )
                }
            }
        }
    }

    /**
     * Only proceeds with a ticket id whose status is not already CLOSED or RESOLVED; a null status
     * proceeds.
     */
    private fun closeTicket() {
        val ticketId = _state.value.ticketId ?: return
        val currentStatus = _state.value.ticketStatus
        if (currentStatus == TicketStatus.CLOSED || currentStatus == TicketStatus.RESOLVED) return

        viewModelScope.launch {
            _state.update { it.copy(isClosing = true) }
            try {
                repository.closeTicket(ticketId)
                    .onSuccess {
                        _state.update {
                            it.copy(
                                ticketStatus = TicketStatus.CLOSED,
                                isClosing = false,
                            )
                        }
                        // The snackbar text comes from a string resource id rather than a literal.
                        _effect.send(
                            ChatEffect.ShowSnackbar(com.raldenor.core.common.R.string.support_ticket_closed)
                        )
                    }
                    .onFailure { e ->
                        _state.update { it.copy(isClosing = false) }
                        _effect.send(ChatEffect.ShowError(e.message ?: "Failed to close ticket"))
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isClosing = false) }
                _effect.send(ChatEffect.ShowError(e.message ?: "Failed to close ticket"))
            }
        }
    }

    private fun clearError() {
        _state.update { it.copy(error = null) }
    }

    /**
     * collectLatest cancels the handling of an earlier state when a new one arrives. On any state
     * other than Connected a stop-typing is attempted, and the flag is then reset so the next
     * typing after a reconnect is sent again.
     */
    private fun observeRealtimeConnection() {
        viewModelScope.launch {
            messagingWebSocketClient.connectionState.collectLatest { realtimeState ->
                handleConnectionState(realtimeState)
                if (realtimeState !is SupportMessagingWebSocketClient.ConnectionState.Connected) {
                    emitTypingIfNeeded(false)
                    typingSent = false
                }
            }
        }
    }

    private fun observeRealtimeEvents() {
        viewModelScope.launch {
            // Each event either updates typing directly or triggers a sync; see handleRealtimeEvent.
            messagingWebSocketClient.events.collect { event -> handleRealtimeEvent(event) }
        }
    }

    /**
     * Three guards: there must be a ticket, the state's connectionStatus must be CONNECTED, and
     * the value must differ from the last one sent.
     */
    private fun emitTypingIfNeeded(isTyping: Boolean) {
        val ticketId = _state.value.ticketId ?: return
        if (_state.value.connectionStatus != ConnectionStatus.CONNECTED) return
        if (typingSent == isTyping) return
        typingSent = isTyping
        messagingWebSocketClient.sendTyping(ticketId, isTyping)
    }

    /**
     * A message counts as deleted when its flag is set or deletedAt is non-blank. Deleted messages
     * show the tombstone text and lose their attachments. Roles "admin" and "agent" map to AGENT,
     * "user" to USER and anything else to BOT. isRead always starts false.
     */
    private fun MessagingMessageDto.toChatMessage(): ChatMessage {
        val deleted = isDeleted || !deletedAt.isNullOrBlank()
        val tombstone = tombstoneText ?: "Message deleted"
        val sender = when (senderRole) {
            "user" -> SenderType.USER
            "admin", "agent" -> SenderType.AGENT
            else -> SenderType.BOT
        }
        return ChatMessage(
            id = id,
            seq = seq,
            messageType = messageType,
            content = if (deleted) tombstone else textContent.orEmpty(),
            attachments = if (deleted) emptyList() else attachments.map {
                ChatAttachment(
                    uploadId = it.uploadId,
                    kind = it.kind,
                    url = it.url,
                    mimeType = it.mimeType,
                    sizeBytes = it.sizeBytes,
                    durationMs = it.durationMs,
                )
            },
            reactions = reactions.map {
                ChatReaction(
                    emoji = it.emoji,
                    count = it.count,
                    reacted = it.reacted,
                )
            },
            senderType = sender,
            timestamp = runCatching { Instant.parse(createdAt) }.getOrElse { Instant.now() },
            isRead = false,
            status = MessageStatus.SENT,
            senderAvatarUrl = senderAvatarUrl,
            senderName = senderDisplayName ?: senderUsername,
            isDeleted = deleted,
            deletedAt = deletedAt?.let { runCatching { Instant.parse(it) }.getOrNull() },
            tombstoneText = if (deleted) tombstone else null,
        )
    }

    /**
     * Reads the picked content, uploads it as multipart and, on success, adds it to
     * pendingAttachments for the next sendMessage. Each failure shows an error effect and ends
     * this upload; the counter decrement in finally runs on every exit.
     */
    private fun uploadAttachment(uriString: String, forcedKind: String) {
        viewModelScope.launch {
            activeUploads++
            _state.update { it.copy(isUploadingImage = true) }
            try {
                val uri = Uri.parse(uriString)
                val resolver = appContext.contentResolver
                // When the resolver knows no type, the forced kind picks the default: "audio/m4a"
                // or "image/jpeg".
                val mimeType = resolver.getType(uri) ?: if (forcedKind == "audio") {
                    "audio/m4a"
                } else {
                    "image/jpeg"
                }
                // Checked in order. Example: "audio/mpeg" gives mp3, "audio/mp4" gives m4a, and an
                // unmatched "image/heic" gives jpg.
                val defaultExt = when {
                    mimeType.contains("png") -> "png"
                    mimeType.contains("webp") -> "webp"
                    mimeType.contains("gif") -> "gif"
                    mimeType.contains("mpeg") || mimeType.contains("mp3") -> "mp3"
                    mimeType.contains("m4a") || mimeType.contains("aac") || mimeType.contains("mp4") -> "m4a"
                    forcedKind == "audio" -> "m4a"
                    else -> "jpg"
                }
                // The display name from the provider is preferred; otherwise a name is built from
                // the current time and the guessed extension.
                val fileName = getFileName(uri) ?: "upload_${System.currentTimeMillis()}.$defaultExt"
                // The stream is read fully into memory on the IO dispatcher. A null stream ends
                // the upload with "Failed to read attachment".
                val bytes = withContext(Dispatchers.IO) {
                    resolver.openInputStream(uri)?.use { it.readBytes() }
                } ?: run {
                    _state.update { it.copy(isUploadingImage = activeUploads > 1) }
                    _effect.send(ChatEffect.ShowError("Failed to read attachment"))
                    return@launch
                }

                val requestBody = bytes.toRequestBody(mimeType.toMediaTypeOrNull())
                // The server receives the bytes under the form field "file", with the chosen file
                // name.
                val part = MultipartBody.Part.createFormData("file", fileName, requestBody)
                val uploadResponse = messagingApi.uploadImage(file = part)
                if (!uploadResponse.isSuccessful) {
                    _state.update { it.copy(isUploadingImage = activeUploads > 1) }
                    _effect.send(ChatEffect.ShowError("Attachment upload failed (${uploadResponse.code()})"))
                    return@launch
                }
                val upload = uploadResponse.body()
                val url = upload?.url.orEmpty()
                if (url.isBlank()) {
                    _state.update { it.copy(isUploadingImage = activeUploads > 1) }
                    _effect.send(ChatEffect.ShowError("Upload returned empty URL"))
                    return@launch
                }

                // Forced audio wins; otherwise the content type returned by the server decides
                // between audio and image.
                val kind = when {
                    forcedKind == "audio" -> "audio"
                    upload?.contentType?.startsWith("audio/") == true -> "audio"
                    else -> "image"
                }
                // Server values win where present: the content type falls back to the local mime
                // type, and the size to the number of bytes read.
                val pendingAttachment = ChatAttachment(
                    uploadId = upload?.uploadId,
                    kind = kind,
                    url = url,
                    mimeType = upload?.contentType ?: mimeType,
                    sizeBytes = upload?.size ?: bytes.size.toLong(),
                    durationMs = null,
                )
                // distinctBy keeps the first entry for each url, so uploading the same url twice
                // adds it once.
                _state.update { state ->
                    state.copy(
                        isUploadingImage = activeUploads > 1,
                        pendingAttachments = (state.pendingAttachments + pendingAttachment)
                            .distinctBy { it.url },
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isUploadingImage = activeUploads > 1) }
                _effect.send(ChatEffect.ShowError(e.message ?: "Attachment upload error"))
            } finally {
                // Runs on every exit, including early returns and cancellation. The flag clears
                // when the count reaches zero.
                if (--activeUploads == 0) _state.update { it.copy(isUploadingImage = false) }
            }
        }
    }

    /**
     * Reads the "_display_name" column of the first row. It returns null when the query gives no
     * cursor, no rows or no such column.
     */
    private fun getFileName(uri: Uri): String? {
        var result: String? = null
        appContext.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val index = cursor.getColumnIndex("_display_name")
                if (index >= 0) {
                    result = cursor.getString(index)
                }
            }
        }
        return result
    }

    /**
     * Examples: no attachments gives "text"; any audio or voice attachment gives "voice"; images
     * with blank text give "image"; images with text give "text".
     */
    private fun resolveMessageType(text: String, attachments: List<ChatAttachment>): String {
        if (attachments.isEmpty()) return "text"
        val hasAudio = attachments.any { it.kind == "audio" || it.kind == "voice" || it.mimeType.startsWith("audio/") }
        if (hasAudio) return "voice"
        return if (text.isBlank()) "image" else "text"
    }

    /**
     * Also clears isSending and stores error; a null error clears any earlier message.
     */
    private fun markFailed(localMessageId: String, error: String?) {
        _state.update { state ->
            state.copy(
                messages = state.messages.map { msg ->
                    if (msg.id == localMessageId) {
                        msg.copy(status = MessageStatus.FAILED)
                    } else {
                        msg
                    }
                },
                isSending = false,
                error = error,
            )
        }
    }

    /**
     * Clears the active conversation so it no longer counts as open once this screen's ViewModel
     * is gone.
     */
    override fun onCleared() {
        activeConversationTracker.clear()
        super.onCleared()
    }
}
