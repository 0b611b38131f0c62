/*
 * Sends chat drafts and keeps a local outbox of commands that failed and will be retried, sharing
 * one MutableStateFlow of InboxState with the rest of the inbox. A draft is shown at once as an
 * optimistic message, sent in a coroutine, and on an ordinary failure turned into a SEND_MESSAGE
 * outbox item. Outbox items live both in state and in OutboxRepository, and each path writes both:
 * enqueue persists new items, while flush and restore record results with markSent or markFailed.
 * restoreOutboxIfNeeded is expected before flushOutbox so persisted items reach the queue. All
 * repository writes go through one bounded retry helper, and each reports success as a Boolean
 * instead of throwing.
 */
package com.raldenor.feature.inbox

import android.content.Context
import com.raldenor.core.common.util.Logger
import com.raldenor.feature.inbox.usecase.ConversationUseCase
import com.raldenor.feature.inbox.usecase.InboxMappers
import com.raldenor.feature.inbox.usecase.SendMessageUseCase
import com.raldenor.shared.messaging.outbox.OutboxRepository
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Owns outbox and message-send flows: [restoreOutboxIfNeeded], [sendDraft],
 * outbox enqueueing, and outbox replay/flush logic. Cross-domain operations
 * are handed back through callbacks.
 */
class InboxMessageSendDelegate(
    private val scope: CoroutineScope,
    internal val state: MutableStateFlow<InboxState>,
    private val appContext: Context,
    // Use cases / dependencies
    private val sendMessageUseCase: SendMessageUseCase,
    private val conversationUseCase: ConversationUseCase,
    private val outboxRepository: OutboxRepository,
    private val tombstoneFallback: String,
    // Funnel tracker for send results
    private val funnelTracker: MessengerFunnelTracker,
    // Cross-domain callbacks
    private val onStopTypingForConversation: (conversationId: String) -> Unit,
    private val onDebouncedSync: () -> Unit,
    private val onSyncSelectedConversation: () -> Unit,
) {
    // ── Outbox guards ─────────────────────────────────────────────────────

    private val outboxRestoreMutex = Mutex()
    /**
     * Read and written only while holding outboxRestoreMutex. It is set only after a successful
     * read, so a failed read lets a later call try again.
     */
    private var outboxRestored = false
    /**
     * Serialises flushOutbox so two flushes never replay the same queue snapshot at the same time.
     */
    private val outboxFlushMutex = Mutex()

    // ── Public API ────────────────────────────────────────────────────────

    suspend fun restoreOutboxIfNeeded() {
        // withLock is inline and unlocks in a finally block, so the early returns inside it still
        // release the mutex.
        outboxRestoreMutex.withLock {
            if (outboxRestored) return
            // A repository error is logged and ends the call without setting outboxRestored.
            val persistedEntries = runCatching {
                outboxRepository.pendingEntries()
            }.onFailure { throwable ->
                Logger.w("Inbox outbox restore failed: ${throwable.message}")
            }.getOrNull() ?: return

            // An empty result still counts as restored, because the flag is set after this block.
            if (persistedEntries.isNotEmpty()) {
                val restored = persistedEntries.map { InboxOutboxPersistence.toUi(it) }
                // Items waiting only for their sent mark are kept even if their payload is
                // invalid. Replaying them just repeats markSent and never the command itself.
                val (restoreable, invalid) = restored.partition { item ->
                    item.awaitingSentPersist || isRetryableCommand(item)
                }

                // Invalid entries are closed in the repository as sent, or as failed if the sent
                // mark can't be written, and are never put into the in-memory queue.
                invalid.forEach { item ->
                    Logger.w(
                        "Inbox outbox restore dropping invalid command localId=${item.localId} type=${item.commandType}"
                    )
                    if (!markSentWithRetry(item.localId)) {
                        markFailedWithRetry(item.localId)
                    }
                }

                // The restored items are folded one by one through InboxOutboxReducer.enqueue onto
                // the queue already in state. Items enqueued before the restore are kept, and the
                // reducer applies its usual rules to every restored item.
                if (restoreable.isNotEmpty()) {
                    state.update {
                        val queue = restoreable.fold(it.outboxQueueState.items) { current, item ->
                            InboxOutboxReducer.enqueue(current, item)
                        }
                        it.copy(outboxQueueState = it.outboxQueueState.copy(items = queue))
                    }
                }
            }
            outboxRestored = true
        }
    }

    /**
     * Runs synchronously up to the optimistic UI update, then sends in a coroutine. The outcome is
     * always reported through state and never returned.
     */
    fun sendDraft() {
        val selectedConversationId = state.value.chatMessagesState.selectedConversationId ?: return
        // Typing is stopped as soon as a conversation is selected, even when the draft later turns
        // out to be empty and nothing is sent.
        onStopTypingForConversation(selectedConversationId)
        val snapshot = state.value
        val chat = snapshot.chatMessagesState
        val draft = snapshot.draftInputState
        val conversationId = chat.selectedConversationId ?: return
        val text = draft.message.trim()
        val attachments = draft.pendingAttachmentUrls
        // A draft is sent if it has non-blank text or at least one attachment. For example, "   "
        // with no attachments returns here.
        if (text.isEmpty() && attachments.isEmpty()) return

        val replyTo = draft.replyToMessage
        val replyToId = replyTo?.id

        // The same clientMessageId goes to the first send and to any outbox retry of this draft.
        val clientMessageId = sendMessageUseCase.generateClientMessageId()
        // The optimistic entry is found again later only by this id, in every success and failure
        // branch below.
        val optimisticId = "local-$clientMessageId"

        // The reply preview keeps at most the first 100 characters of the quoted text.
        val optimistic = ChatMessageUi(
            id = optimisticId,
            // Sorts after every persisted message until the server assigns the real seq.
            seq = Long.MAX_VALUE,
            text = text,
            attachments = attachments.map { com.raldenor.feature.inbox.AttachmentUi("image", it) },
            senderRole = "user",
            senderIdShort = "me",
            createdAt = InboxMappers.formatDateTime(Instant.now().toString()),
            deliveryState = DeliveryState.SENDING,
            replyToMessageId = replyToId,
            replyToText = replyTo?.text?.take(100),
            replyToSeq = replyTo?.seq,
        )
        // The draft is cleared and isSending is set before the network call, so the input resets
        // at once. On failure the text survives only in the outbox item, not in the draft.
        state.update {
            it.withChatMessages(
                it.chatMessagesState.copy(
                    messages = it.chatMessagesState.messages + optimistic,
                ),
            ).copy(
                draftInputState = it.draftInputState.copy(
                    message = "",
                    pendingAttachmentUrls = emptyList(),
                    isSending = true,
                    replyToMessage = null,
                ),
                errorUiState = it.errorUiState.copy(message = null),
            )
        }

        // The text, attachments and ids were captured from the snapshot above, so edits to the
        // draft while the send is in flight don't change what is sent.
        scope.launch {
            sendMessageUseCase.sendMessage(
                conversationId = conversationId,
                text = text,
                attachmentUrls = attachments,
                clientMessageId = clientMessageId,
                replyToMessageId = replyToId,
            ).fold(
                onSuccess = { sentMessage ->
                    funnelTracker.onMessageSent(conversationId, true)
                    state.update {
                        // The optimistic entry is replaced by the server message, mapped and
                        // marked as own, with SENT. If the server returned no message body, the
                        // optimistic entry itself is just flipped to SENT.
                        it.withChatMessages(
                            it.chatMessagesState.copy(
                                messages = replaceMessageById(
                                    messages = it.chatMessagesState.messages,
                                    messageId = optimisticId,
                                    transform = { current ->
                                        val mapped = sentMessage?.let { dto ->
                                            conversationUseCase.markOwn(InboxMappers.toUi(dto, tombstoneFallback = tombstoneFallback))
                                        }
                                        mapped?.copy(deliveryState = DeliveryState.SENT)
                                            ?: current.copy(deliveryState = DeliveryState.SENT)
                                    },
                                ),
                            ),
                        ).copy(
                            draftInputState = it.draftInputState.copy(isSending = false),
                        )
                    }
                    onDebouncedSync()
                },
                onFailure = { error ->
                    if (error is SendMessageUseCase.RateLimitException) {
                        // Rate-limited sends are not put into the outbox. The message stays FAILED
                        // and the user must resend after the cooldown.
                        funnelTracker.onMessageSent(conversationId, false)
                        // For example, cooldownSeconds = 30 gives expiresAt = now + 30000 ms.
                        val expiresAt = System.currentTimeMillis() + error.cooldownSeconds * 1000L
                        // The error text is built from the same cooldownSeconds, so the message
                        // and the timer agree.
                        state.update {
                            it.withChatMessages(
                                it.chatMessagesState.copy(
                                    messages = replaceMessageById(
                                        messages = it.chatMessagesState.messages,
                                        messageId = optimisticId,
                                        transform = { current -> current.copy(deliveryState = DeliveryState.FAILED) },
                                    ),
                                ),
                            ).copy(
                                draftInputState = it.draftInputState.copy(
                                    isSending = false,
                                    sendCooldownUntilMillis = expiresAt,
                                ),
                                errorUiState = it.errorUiState.copy(
                                    message = appContext.getString(R.string.inbox_error_rate_limited, error.cooldownSeconds),
                                ),
                            )
                        }
                        // A separate coroutine clears the cooldown after the same number of
                        // milliseconds. It clears it without checking whether a newer cooldown has
                        // replaced it.
                        scope.launch {
                            delay(error.cooldownSeconds * 1000L)
                            state.update { current ->
                                current.copy(draftInputState = current.draftInputState.copy(sendCooldownUntilMillis = null))
                            }
                        }
                    } else {
                        funnelTracker.onMessageSent(conversationId, false)
                        // Any other failure becomes an outbox item. The optimistic message stays
                        // in the list as FAILED, and a later flush resends it with the same
                        // clientMessageId.
                        enqueueSendMessage(conversationId, text, attachments, clientMessageId)
                        state.update {
                            it.withChatMessages(
                                it.chatMessagesState.copy(
                                    messages = replaceMessageById(
                                        messages = it.chatMessagesState.messages,
                                        messageId = optimisticId,
                                        transform = { current -> current.copy(deliveryState = DeliveryState.FAILED) },
                                    ),
                                ),
                            ).copy(
                                draftInputState = it.draftInputState.copy(isSending = false),
                                errorUiState = it.errorUiState.copy(
                                    message = sanitizeSendError(error),
                                ),
                            )
                        }
                    }
                },
            )
        }
    }

    /**
     * Enqueues through the reducer, updates state at once, and then syncs the repository in a
     * coroutine. That sync closes any items the reducer displaced and persists the new one.
     */
    fun enqueueOutboxCommand(item: OutboxItemUi) {
        val previousQueue = state.value.outboxQueueState.items
        val updatedQueue = InboxOutboxReducer.enqueue(previousQueue, item)
        // If the reducer returns an equal queue there is nothing to add, remove or persist.
        if (updatedQueue == previousQueue) return

        val previousIds = previousQueue.map { it.localId }.toSet()
        val nextIds = updatedQueue.map { it.localId }.toSet()
        // These are items that the reducer dropped while applying the new one.
        val removedIds = previousIds - nextIds
        // The reducer may reject the new item while still changing the queue, so whether to
        // persist is decided by checking for its localId.
        val wasAdded = updatedQueue.any { it.localId == item.localId }

        state.update { it.copy(outboxQueueState = it.outboxQueueState.copy(items = updatedQueue)) }

        scope.launch {
            // Displaced items are recorded as sent, or as failed if that write fails, so a restore
            // doesn't bring them back.
            if (removedIds.isNotEmpty()) {
                removedIds.forEach { localId ->
                    val removed = markSentWithRetry(localId)
                    if (!removed) {
                        markFailedWithRetry(localId)
                    }
                }
            }

            if (!wasAdded) return@launch

            // If persisting fails after all attempts, the item stays in the queue but is marked
            // FAILED.
            val enqueued = persistEnqueueWithRetry(item)
            if (!enqueued) {
                state.update { current ->
                    val markedQueue = InboxOutboxReducer.markStatus(
                        current.outboxQueueState.items,
                        item.localId,
                        OutboxItemStatus.FAILED,
                    )
                    current.copy(outboxQueueState = current.outboxQueueState.copy(items = markedQueue))
                }
            }
        }
    }

    /**
     * Runs in a new coroutine, replaying a snapshot of the queue one item at a time. Results are
     * collected into id sets and applied to state in a single update at the end.
     */
    fun flushOutbox() {
        scope.launch {
            outboxFlushMutex.withLock {
                val items = state.value.outboxQueueState.items
                // return@launch leaves through the inline withLock, so the mutex is released.
                if (items.isEmpty()) return@launch
                // Each item's outcome is recorded in these insertion-ordered sets.
                val sentIds = LinkedHashSet<String>()
                val failedIds = LinkedHashSet<String>()
                val awaitingSentPersistIds = LinkedHashSet<String>()
                items.forEach { item ->
                    val isCurrent = state.value.outboxQueueState.items.any { it.localId == item.localId }
                    if (!isCurrent) return@forEach
                    // The command already went through and only the repository sent mark is
                    // missing, so only that write is retried.
                    if (item.awaitingSentPersist) {
                        val markedSent = markSentWithRetry(item.localId)
                        if (markedSent) {
                            sentIds.add(item.localId)
                        } else {
                            failedIds.add(item.localId)
                            markFailedWithRetry(item.localId)
                        }
                        return@forEach
                    }

                    // Invalid commands are never sent. They are closed as sent so they leave the
                    // queue.
                    if (!isRetryableCommand(item)) {
                        Logger.w(
                            "Inbox outbox dropping invalid command localId=${item.localId} type=${item.commandType}"
                        )
                        val markedSent = markSentWithRetry(item.localId)
                        if (markedSent) {
                            sentIds.add(item.localId)
                        } else {
                            // If closing as sent fails, the item is persisted again as FAILED with
                            // awaitingSentPersist, so later passes only retry the mark.
                            markAwaitingPersistFailure(item, failedIds, awaitingSentPersistIds)
                        }
                        return@forEach
                    }

                    // An exception from the command is treated the same as a false result.
                    val retrySucceeded = runCatching { retryOutboxItem(item) }.getOrDefault(false)
                    if (retrySucceeded) {
                        val markedSent = markSentWithRetry(item.localId)
                        if (markedSent) {
                            sentIds.add(item.localId)
                        } else {
                            // The command succeeded on the server but the sent mark wasn't
                            // recorded. The flag makes sure the next flush or restore doesn't run
                            // the command again.
                            markAwaitingPersistFailure(item, failedIds, awaitingSentPersistIds)
                        }
                    } else {
                        failedIds.add(item.localId)
                        markFailedWithRetry(item.localId)
                    }
                }

                // The update works on the current queue, not on the snapshot. Sent items are
                // removed, failed ones become FAILED, and items enqueued during the flush are kept
                // unchanged.
                if (sentIds.isNotEmpty() || failedIds.isNotEmpty()) {
                    state.update { current ->
                        val updatedQueue = current.outboxQueueState.items
                            .filterNot { sentIds.contains(it.localId) }
                            .map { queued ->
                                if (failedIds.contains(queued.localId)) {
                                    // The awaitingSentPersist flag is only ever turned on here,
                                    // never cleared.
                                    queued.copy(
                                        status = OutboxItemStatus.FAILED,
                                        awaitingSentPersist = queued.awaitingSentPersist ||
                                            awaitingSentPersistIds.contains(queued.localId),
                                    )
                                } else {
                                    queued
                                }
                            }
                        current.copy(outboxQueueState = current.outboxQueueState.copy(items = updatedQueue))
                    }
                }

                // The selected conversation is synced only once the whole queue has drained. A
                // queue that still holds failed items doesn't trigger it.
                if (state.value.outboxQueueState.items.isEmpty()) {
                    onSyncSelectedConversation()
                }
            }
        }
    }

    /**
     * Marks the item as failed in the caller's sets and tries to persist it with
     * awaitingSentPersist. If that write also fails, it falls back to a plain markFailed.
     */
    private suspend fun markAwaitingPersistFailure(
        item: OutboxItemUi,
        failedIds: MutableSet<String>,
        awaitingSentPersistIds: MutableSet<String>
    ) {
        failedIds.add(item.localId)
        awaitingSentPersistIds.add(item.localId)
        val markedAsFailed = item.copy(
            status = OutboxItemStatus.FAILED,
            awaitingSentPersist = true,
        )
        val persisted = persistEnqueueWithRetry(markedAsFailed)
        if (!persisted) {
            markFailedWithRetry(item.localId)
        }
    }

    // ── Private helpers ───────────────────────────────────────────────────

    // Applies the chat state and mirrors its search and presence fields into their own states.
    private fun InboxState.withChatMessages(chat: ChatMessagesState): InboxState = copy(
        chatMessagesState = chat,
        searchState = searchState.copy(
            showMessageSearch = chat.showSearch,
            messageQuery = chat.searchQuery,
            messageResults = chat.searchResults,
            isSearchingMessages = chat.isSearching,
        ),
        presenceState = presenceState.copy(
            typingUsers = chat.typingUsers,
            otherParticipantLastReadSeq = chat.otherParticipantLastReadSeq,
        ),
    )

    /**
     * Returns true on the first attempt that doesn't throw. It waits retryDelayMs between attempts
     * but not after the last one, and logs only the last error.
     */
    private suspend fun withRetry(
        operationName: String,
        localId: String,
        maxAttempts: Int,
        retryDelayMs: Long,
        block: suspend () -> Unit,
    ): Boolean {
        var lastError: Throwable? = null
        repeat(maxAttempts) { attemptIndex ->
            runCatching { block() }.onSuccess { return true }
                .onFailure { error ->
                    lastError = error
                    // Cancellation is rethrown so that a cancelled scope stops the retries and
                    // isn't reported as an ordinary failure.
                    if (error is CancellationException) throw error
                    // This ends only the current repeat iteration. On the last attempt it skips
                    // the delay and falls through to the log.
                    if (attemptIndex == maxAttempts - 1) return@repeat
                    delay(retryDelayMs)
                }
        }
        Logger.w(
            "Inbox outbox $operationName failed after retries for id=$localId: ${lastError?.message}",
        )
        return false
    }

    internal suspend fun persistEnqueueWithRetry(item: OutboxItemUi): Boolean {
        // The entry is built once and reused for every attempt.
        val entry = InboxOutboxPersistence.toEntry(item)
        return withRetry("persist enqueue", item.localId, ENQUEUE_MAX_ATTEMPTS, ENQUEUE_RETRY_DELAY_MS) {
            outboxRepository.enqueue(entry)
        }
    }

    internal suspend fun markSentWithRetry(localId: String): Boolean =
        withRetry("markSent", localId, MARK_SENT_MAX_ATTEMPTS, MARK_SENT_RETRY_DELAY_MS) {
            outboxRepository.markSent(localId, 0L)
        }

    private suspend fun markFailedWithRetry(localId: String): Boolean =
        withRetry("markFailed", localId, MARK_FAILED_MAX_ATTEMPTS, MARK_FAILED_RETRY_DELAY_MS) {
            outboxRepository.markFailed(localId)
        }

    /**
     * Checks that each command type has the fields its replay needs. The when is exhaustive over
     * OutboxCommandType, so a new type must be handled here.
     */
    private fun isRetryableCommand(item: OutboxItemUi): Boolean {
        return when (item.commandType) {
            OutboxCommandType.SEND_MESSAGE -> {
                // For example, a SEND_MESSAGE with text " " and attachments [url] is still
                // retryable.
                item.text.isNotBlank() || item.attachmentUrls.isNotEmpty()
            }
            OutboxCommandType.ADD_REACTION,
            OutboxCommandType.REMOVE_REACTION -> item.messageId.hasText() && item.emoji.hasText()
            OutboxCommandType.EDIT_MESSAGE -> item.messageId.hasText() && item.newText.hasText()
            OutboxCommandType.DELETE_MESSAGE -> item.messageId.hasText()
        }
    }

    /**
     * Null, empty and whitespace-only strings all count as having no text.
     */
    private fun String?.hasText(): Boolean = !this.isNullOrBlank()

    /**
     * Each failed send gets a fresh random localId, while the clientMessageId links it to the
     * original attempt.
     */
    private fun enqueueSendMessage(
        conversationId: String,
        text: String,
        attachmentUrls: List<String>,
        clientMessageId: String,
    ) {
        enqueueOutboxCommand(
            OutboxItemUi(
                localId = UUID.randomUUID().toString(),
                conversationId = conversationId,
                text = text,
                attachmentUrls = attachmentUrls,
                clientMessageId = clientMessageId,
                createdAt = InboxMappers.formatDateTime(Instant.now().toString()),
                commandType = OutboxCommandType.SEND_MESSAGE,
            )
        )
    }

    /**
     * Replays one command and reports success. The null checks repeat the checks in
     * isRetryableCommand, so a missing field gives false instead of a crash.
     */
    private suspend fun retryOutboxItem(item: OutboxItemUi): Boolean {
        return when (item.commandType) {
            OutboxCommandType.SEND_MESSAGE -> {
                sendMessageUseCase.retrySend(
                    conversationId = item.conversationId,
                    text = item.text,
                    attachmentUrls = item.attachmentUrls,
                    clientMessageId = item.clientMessageId,
                )
            }
            OutboxCommandType.ADD_REACTION -> {
                val messageId = item.messageId ?: return false
                val emoji = item.emoji ?: return false
                conversationUseCase.addReaction(item.conversationId, messageId, emoji)
            }
            OutboxCommandType.REMOVE_REACTION -> {
                val messageId = item.messageId ?: return false
                val emoji = item.emoji ?: return false
                conversationUseCase.removeReaction(item.conversationId, messageId, emoji)
            }
            OutboxCommandType.EDIT_MESSAGE -> {
                val messageId = item.messageId ?: return false
                val newText = item.newText ?: return false
                // Edit and delete return Result-like values, and only isSuccess counts. Reactions
                // and resends return their own value directly.
                sendMessageUseCase.editMessage(item.conversationId, messageId, newText).isSuccess
            }
            OutboxCommandType.DELETE_MESSAGE -> {
                val messageId = item.messageId ?: return false
                sendMessageUseCase.deleteMessage(item.conversationId, messageId).isSuccess
            }
        }
    }

    /**
     * Replaces only the first message with a matching id. If none matches, for example because a
     * sync already replaced the optimistic entry, the original list is returned unchanged.
     */
    private fun replaceMessageById(
        messages: List<ChatMessageUi>,
        messageId: String,
        transform: (ChatMessageUi) -> ChatMessageUi,
    ): List<ChatMessageUi> {
        val index = messages.indexOfFirst { it.id == messageId }
        if (index < 0) return messages
        val mutable = messages.toMutableList()
        mutable[index] = transform(mutable[index])
        return mutable
    }

    /**
     * Turns an exception message into user-facing text. Messages that are just a three-digit code
     * become a generic server error, and a trailing code is stripped from longer messages.
     */
    private fun sanitizeSendError(error: Throwable): String {
        val fallback = appContext.getString(R.string.inbox_error_send_message_unknown)
        val message = error.message?.trim() ?: return fallback
        return when {
            // For example, "503" and "502 Bad Gateway" both map to the try-later string.
            message.matches(Regex("\\d{3}")) -> appContext.getString(R.string.inbox_error_server_try_later)
            message.matches(Regex("\\d{3}\\s+.*")) -> appContext.getString(R.string.inbox_error_server_try_later)
            else -> {
                // For example, "Message too long (413)" becomes "Message too long". "(400)" alone
                // becomes empty and falls back to the generic error.
                val cleaned = message.replace(Regex("\\s*\\(?\\d{3}\\)?\\s*$"), "").trim()
                cleaned.ifBlank { fallback }
            }
        }
    }

    /**
     * With 3 attempts and a 100 ms wait, each repository write waits at most 200 ms in total
     * before it reports false.
     */
    private companion object {
        private const val ENQUEUE_MAX_ATTEMPTS = 3
        private const val ENQUEUE_RETRY_DELAY_MS = 100L
        private const val MARK_SENT_MAX_ATTEMPTS = 3
        private const val MARK_SENT_RETRY_DELAY_MS = 100L
        private const val MARK_FAILED_MAX_ATTEMPTS = 3
        private const val MARK_FAILED_RETRY_DELAY_MS = 100L
    }
}
