package com.raldenor.feature.inbox

import com.raldenor.feature.inbox.usecase.ConversationUseCase
import com.raldenor.feature.inbox.usecase.InboxMappers
import com.raldenor.shared.messaging.transport.MessagingWsActions
import com.raldenor.shared.messaging.transport.WsServerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Owns the search and presence parts of the inbox:
 * - conversation, in-conversation message and global message search;
 * - presence of conversation peers (batch fetch) and of the open chat;
 * - remote typing indicators from `typing.changed` events and the local typing start/stop
 *   commands sent while the draft changes.
 */
internal class InboxSearchPresenceDelegate(
    private val scope: CoroutineScope,
    private val state: MutableStateFlow<InboxState>,
    private val conversationUseCase: ConversationUseCase,
    private val messagingWsActions: MessagingWsActions,
    private val tombstoneFallback: String,
    private val currentUserIdProvider: () -> String,
) {
    private var messageSearchJob: Job? = null
    private var globalSearchJob: Job? = null
    private var presenceJob: Job? = null
    private var typingStopJob: Job? = null
    private val remoteTypingExpiry = mutableMapOf<String, Job>()

    /** Conversation the local "typing.start" was last sent for, or null when idle. */
    private var typingConversationId: String? = null

    // ── Conversation search ──

    fun toggleConversationSearch() {
        state.update {
            it.withSearchState { search ->
                val show = !search.showConversationSearch
                search.copy(showConversationSearch = show, conversationQuery = if (show) search.conversationQuery else "")
            }
        }
    }

    fun conversationSearchQueryChanged(value: String) {
        state.update { it.withSearchState { search -> search.copy(conversationQuery = value) } }
    }

    // ── Message search (open conversation) ──

    fun toggleMessageSearch() {
        messageSearchJob?.cancel()
        state.update {
            it.withSearchState { search ->
                val show = !search.showMessageSearch
                if (show) {
                    search.copy(showMessageSearch = true)
                } else {
                    search.copy(showMessageSearch = false, messageQuery = "", messageResults = emptyList(), isSearchingMessages = false)
                }
            }
        }
    }

    /** Updates the query and searches the open conversation after a short debounce. */
    fun messageSearchQueryChanged(value: String) {
        state.update { it.withSearchState { search -> search.copy(messageQuery = value) } }
        val conversationId = state.value.chatMessagesState.selectedConversationId ?: return
        messageSearchJob?.cancel()
        if (value.isBlank()) {
            state.update { it.withSearchState { search -> search.copy(messageResults = emptyList(), isSearchingMessages = false) } }
            return
        }
        messageSearchJob = scope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            runMessageSearch(conversationId, value)
        }
    }

    /** Runs the current query against [conversationId] right away. */
    fun searchMessages(conversationId: String) {
        val query = state.value.searchState.messageQuery
        if (query.isBlank()) return
        messageSearchJob?.cancel()
        messageSearchJob = scope.launch { runMessageSearch(conversationId, query) }
    }

    private suspend fun runMessageSearch(conversationId: String, query: String) {
        state.update { it.withSearchState { search -> search.copy(isSearchingMessages = true) } }
        val results = conversationUseCase.searchMessages(conversationId, query) { dto ->
            InboxMappers.toUi(dto, tombstoneFallback)
        }.getOrDefault(emptyList())
        // A result for an outdated query is dropped; the newer search owns the state.
        if (state.value.searchState.messageQuery != query) return
        state.update {
            it.withSearchState { search -> search.copy(messageResults = results, isSearchingMessages = false) }
        }
    }

    // ── Global search ──

    fun toggleGlobalSearch() {
        globalSearchJob?.cancel()
        state.update {
            it.withSearchState { search ->
                val show = !search.showGlobalSearch
                if (show) {
                    search.copy(showGlobalSearch = true)
                } else {
                    search.copy(showGlobalSearch = false, globalQuery = "", globalResults = emptyList(), isSearchingGlobal = false)
                }
            }
        }
    }

    fun globalSearchQueryChanged(value: String) {
        state.update { it.withSearchState { search -> search.copy(globalQuery = value) } }
        globalSearchJob?.cancel()
        if (value.isBlank()) {
            state.update { it.withSearchState { search -> search.copy(globalResults = emptyList(), isSearchingGlobal = false) } }
            return
        }
        globalSearchJob = scope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            runGlobalSearch(value)
        }
    }

    fun executeGlobalSearch() {
        val query = state.value.searchState.globalQuery
        if (query.isBlank()) return
        globalSearchJob?.cancel()
        globalSearchJob = scope.launch { runGlobalSearch(query) }
    }

    private suspend fun runGlobalSearch(query: String) {
        state.update { it.withSearchState { search -> search.copy(isSearchingGlobal = true) } }
        val results = conversationUseCase.searchGlobalMessages(query).getOrDefault(emptyList())
        if (state.value.searchState.globalQuery != query) return
        state.update {
            it.withSearchState { search -> search.copy(globalResults = results, isSearchingGlobal = false) }
        }
    }

    // ── Presence ──

    /** Fetches presence of the direct-chat peers in [conversations] in one batch. */
    fun fetchPresenceForConversations(conversations: List<ConversationUi>) {
        val ids = conversations.asSequence()
            .filter { it.type == "direct" }
            .mapNotNull { it.participantUserIds.firstOrNull() }
            .distinct()
            .take(MAX_PRESENCE_BATCH)
            .toList()
        if (ids.isEmpty()) return
        presenceJob?.cancel()
        presenceJob = scope.launch { mergePresence(conversationUseCase.fetchPresence(ids)) }
    }

    /** Fetches presence of the participants of [conversationId]. */
    fun fetchPresenceForActiveChat(conversationId: String) {
        val conversation = state.value.conversationListState.conversations.firstOrNull { it.id == conversationId } ?: return
        val ids = conversation.participantUserIds.take(MAX_PRESENCE_BATCH)
        if (ids.isEmpty()) return
        scope.launch { mergePresence(conversationUseCase.fetchPresence(ids)) }
    }

    private fun mergePresence(update: Map<String, PresenceUi>) {
        if (update.isEmpty()) return
        state.update { it.withPresenceState { presence -> presence.copy(presenceMap = presence.presenceMap + update) } }
    }

    // ── Typing ──

    /**
     * Applies a `typing.changed` event to the open conversation. The signed-in user's own events
     * are ignored. A start without a matching stop expires after [REMOTE_TYPING_TTL_MS].
     */
    fun handleRemoteTyping(event: WsServerEvent) {
        val userId = event.payload["user_id"]?.toString() ?: return
        if (userId == currentUserIdProvider()) return
        val selected = state.value.chatMessagesState.selectedConversationId ?: return
        if (event.conversationId != null && event.conversationId != selected) return
        val typing = when (val raw = event.payload["typing"] ?: event.payload["is_typing"]) {
            is Boolean -> raw
            is String -> raw.equals("true", ignoreCase = true)
            else -> event.payload["state"]?.toString() != "stop"
        }
        val label = event.payload["display_name"]?.toString()?.takeIf { it.isNotBlank() }
            ?: event.payload["username"]?.toString()?.takeIf { it.isNotBlank() }
            ?: state.value.conversationListState.conversations.firstOrNull { it.id == selected }
                ?.takeIf { it.type == "direct" }
                ?.let { it.otherParticipantDisplayName ?: it.otherParticipantUsername }
            ?: userId.take(4)
        remoteTypingExpiry.remove(userId)?.cancel()
        state.update {
            it.withPresenceState { presence ->
                presence.copy(
                    typingUsers = if (typing) presence.typingUsers + (userId to label) else presence.typingUsers - userId,
                )
            }
        }
        if (typing) {
            remoteTypingExpiry[userId] = scope.launch {
                delay(REMOTE_TYPING_TTL_MS)
                state.update { it.withPresenceState { presence -> presence.copy(typingUsers = presence.typingUsers - userId) } }
                remoteTypingExpiry.remove(userId)
            }
        }
    }

    /**
     * Sends "typing.start" when the draft becomes non-empty and "typing.stop" after a pause or
     * when it is cleared.
     */
    fun onDraftChanged(value: String) {
        val conversationId = state.value.chatMessagesState.selectedConversationId ?: return
        if (value.isBlank()) {
            stopTypingForConversation(conversationId)
            return
        }
        if (typingConversationId != conversationId) {
            typingConversationId?.let { messagingWsActions.sendTypingStop(it) }
            typingConversationId = conversationId
            messagingWsActions.sendTypingStart(conversationId)
        }
        typingStopJob?.cancel()
        typingStopJob = scope.launch {
            delay(LOCAL_TYPING_IDLE_MS)
            stopTypingForConversation(conversationId)
        }
    }

    fun stopTypingForConversation(conversationId: String) {
        typingStopJob?.cancel()
        if (typingConversationId == conversationId) {
            messagingWsActions.sendTypingStop(conversationId)
            typingConversationId = null
        }
    }

    /** Clears remote typing state, e.g. when the open conversation changes. */
    fun clearRemoteTyping() {
        remoteTypingExpiry.values.forEach { it.cancel() }
        remoteTypingExpiry.clear()
        state.update { it.withPresenceState { presence -> presence.copy(typingUsers = emptyMap()) } }
    }

    fun onCleared() {
        typingConversationId?.let { messagingWsActions.sendTypingStop(it) }
        typingConversationId = null
        remoteTypingExpiry.values.forEach { it.cancel() }
        remoteTypingExpiry.clear()
    }

    private companion object {
        const val SEARCH_DEBOUNCE_MS = 350L
        const val REMOTE_TYPING_TTL_MS = 6_000L
        const val LOCAL_TYPING_IDLE_MS = 4_000L
        const val MAX_PRESENCE_BATCH = 100
    }
}
