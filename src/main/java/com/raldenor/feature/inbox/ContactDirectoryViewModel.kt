/*
 * Drives a paged, filterable, searchable contact directory and starts direct conversations from
 * it. All UI state lives in one MutableStateFlow, and every list load goes through loadDirectory,
 * which cancels the previous load job before launching another. The selected filter is saved to
 * SharedPreferences and restored when the ViewModel is built. loadMore bumps the page before
 * loading and a failed load rolls it back. startChat uses creatingChatForUserId as a busy guard,
 * and openChatId is a one-shot navigation signal that the UI clears with consumeOpenChat.
 */
package com.raldenor.feature.inbox

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.network.api.CreateConversationRequest
import com.raldenor.core.network.api.MessagingApi
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ContactDirectoryViewModel @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val messagingApi: MessagingApi,
    private val funnelTracker: MessengerFunnelTracker,
) : ViewModel() {

    private val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * The saved filter string, which is null on first run, is read at construction, so the first
     * load in init already uses it.
     */
    private val _state = MutableStateFlow(
        ContactDirectoryState(
            filter = DirectoryFilter.fromApiValueOrDefault(prefs.getString(PREF_FILTER, null)),
        ),
    )
    val state: StateFlow<ContactDirectoryState> = _state.asStateFlow()

    /**
     * Holds the pending debounce for search, so a new keystroke can cancel it.
     */
    private var searchJob: Job? = null
    /**
     * Holds the in-flight directory request, so a newer load can cancel it.
     */
    private var directoryJob: Job? = null

    init {
        funnelTracker.emit("directory_opened")
        loadDirectory(reset = true)
    }

    fun setFilter(filter: DirectoryFilter) {
        funnelTracker.emit("filter_selected", filterValue = filter.apiValue)
        prefs.edit().putString(PREF_FILTER, filter.apiValue).apply()
        // Page and users are reset before loading, because loadDirectory reads the page from state
        // and a reset replaces the list.
        _state.update { it.copy(filter = filter, page = 1, users = emptyList(), hasMore = false) }
        loadDirectory(reset = true)
    }

    fun setQuery(query: String) {
        _state.update { it.copy(query = query) }
        // Typing "a", "ab", "abc" within 300 ms cancels the first two jobs, so only one reload
        // runs, for "abc".
        searchJob?.cancel()
        // Debounce typing before reloading from the first page
        searchJob = viewModelScope.launch {
            delay(300)
            _state.update { it.copy(page = 1, users = emptyList()) }
            loadDirectory(reset = true)
        }
    }

    fun loadMore() {
        val s = _state.value
        // This stops duplicate page requests while a load is running or after the last page.
        if (!s.hasMore || s.isLoading) return
        // The page is raised first because loadDirectory takes it from state. For example, page 2
        // becomes 3, and if that load fails it drops back to 2.
        _state.update { it.copy(page = s.page + 1) }
        loadDirectory(reset = false)
    }

    fun startChat(userId: String) {
        // Only one creation runs at a time. The stored id also tells the UI which row is busy.
        if (_state.value.creatingChatForUserId != null) return
        funnelTracker.emit("write_tapped")
        _state.update { it.copy(creatingChatForUserId = userId) }
        viewModelScope.launch {
            try {
                val response = messagingApi.createConversation(
                    CreateConversationRequest(type = "direct", participantUserIds = listOf(userId))
                )
                if (response.isSuccessful) {
                    val conversationId = response.body()?.id
                    // A successful response with a missing or blank id counts as a failure.
                    if (!conversationId.isNullOrBlank()) {
                        funnelTracker.emit("conversation_create_success", conversationId = conversationId)
                        funnelTracker.markConversationNew(conversationId)
                        _state.update {
                            it.copy(openChatId = conversationId, creatingChatForUserId = null)
                        }
                    } else {
                        funnelTracker.emit("conversation_create_fail", errorCode = "empty_id")
                        _state.update {
                            it.copy(error = "conversation_create_failed", creatingChatForUserId = null)
                        }
                    }
                } else {
                    funnelTracker.emit("conversation_create_fail", errorCode = "http_${response.code()}")
                    _state.update {
                        it.copy(error = "conversation_create_failed", creatingChatForUserId = null)
                    }
                }
            } catch (e: Exception) {
                funnelTracker.emit("conversation_create_fail", errorCode = "network_error")
                _state.update { it.copy(error = "network_error", creatingChatForUserId = null) }
            }
        }
    }

    fun consumeOpenChat() {
        _state.update { it.copy(openChatId = null) }
    }

    private fun loadDirectory(reset: Boolean) {
        directoryJob?.cancel()
        directoryJob = viewModelScope.launch {
            // A reset clears the old error. An append keeps it until a load succeeds.
            _state.update { it.copy(isLoading = true, error = if (reset) null else it.error) }
            try {
                // The snapshot is taken inside the job, so it sees the filter, query and page that
                // the caller just set.
                val s = _state.value
                val response = messagingApi.getContactDirectory(
                    filter = s.filter.apiValue,
                    query = s.query.takeIf { q -> q.isNotBlank() },
                    page = s.page,
                    limit = 20,
                )
                if (response.isSuccessful) {
                    val body = response.body() ?: return@launch
                    // This is reported only when a non-blank query finds nothing. The query is
                    // sent hashed, not raw.
                    if (body.total == 0 && !s.query.isNullOrBlank()) {
                        funnelTracker.emit(
                            "search_no_results",
                            queryHash = MessengerFunnelTracker.hashQuery(s.query),
                            filterValue = s.filter.apiValue,
                        )
                    }
                    val newUsers = body.users.map { dto ->
                        DirectoryUserUi(
                            id = dto.id,
                            displayName = dto.displayName,
                            username = dto.username ?: "",
                            messengerHandle = dto.messengerHandle ?: "",
                            avatarUrl = dto.avatarUrl,
                            level = dto.level,
                            isOnline = dto.isOnline,
                            relation = dto.relation,
                        )
                    }
                    _state.update {
                        it.copy(
                            users = if (reset) newUsers else it.users + newUsers,
                            hasMore = body.hasMore,
                            total = body.total,
                            isLoading = false,
                            error = null,
                        )
                    }
                } else {
                    _state.update {
                        it.copy(
                            isLoading = false,
                            page = if (reset) it.page else it.page - 1,
                            error = "Error ${response.code()}",
                        )
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that a load cancelled by a newer one is not shown as an error and
                // does not decrement the page.
                throw e
            } catch (e: Exception) {
                _state.update {
                    it.copy(isLoading = false, page = if (reset) it.page else it.page - 1, error = e.message)
                }
            }
        }
    }

    companion object {
        private const val PREFS_NAME = "inbox_directory"
        private const val PREF_FILTER = "filter"
    }
}
