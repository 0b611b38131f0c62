/*
 * Keeps one immutable inbox state in a StateFlow and changes it only through copy-based updates,
 * driven by an initial load on creation and by intents passed to onIntent. The first-page load
 * replaces the list, while loadMore appends pages at an offset equal to the number of items
 * already held. On success, both paths drop a response when the filter changed while the request
 * was running. Mark-read and mark-all-read call the API first and then update local state whether
 * or not the call succeeded. Dismiss updates local state first and reloads if the call throws.
 * Every network call runs in viewModelScope, and cancellation is rethrown instead of being stored
 * as an error.
 */
package com.raldenor.feature.inbox

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.network.api.InboxApi
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class NotificationCenterViewModel @Inject constructor(
    private val inboxApi: InboxApi
) : ViewModel() {

    /**
     * The state is changed only through update, which retries its lambda on concurrent writes, so
     * coroutines running at the same time don't overwrite each other's changes.
     */
    private val _state = MutableStateFlow(NotifCenterState())
    val state: StateFlow<NotifCenterState> = _state.asStateFlow()

    init {
        load()
    }

    fun onIntent(intent: NotifIntent) {
        when (intent) {
            is NotifIntent.SetFilter -> {
                // The filter is stored before load runs, because load reads the filter from the
                // current state.
                _state.update { it.copy(filter = intent.filter) }
                load()
            }
            NotifIntent.Refresh -> loadRefresh()
            NotifIntent.LoadMore -> loadMore()
            is NotifIntent.MarkRead -> markRead(intent.messageId)
            NotifIntent.MarkAllRead -> markAllRead()
            is NotifIntent.Dismiss -> dismissMessage(intent.messageId)
        }
    }

    private fun load(isRefresh: Boolean = false) {
        // The filter is captured before the request and compared again on success, so a page
        // fetched for an earlier filter is discarded.
        val filterValue = _state.value.filter
        viewModelScope.launch {
            // isLoading marks initial and filter loads, and isRefreshing marks a refresh. Each new
            // attempt clears the previous error.
            _state.update { it.copy(
                isLoading = !isRefresh,
                isRefreshing = isRefresh,
                error = null
            ) }
            // Cancellation is rethrown; any other exception becomes a failed result
            val result = try {
                // Wrapping the call in Result lets thrown exceptions be handled in the same fold
                // as HTTP responses.
                Result.success(
                    inboxApi.getInbox(
                        limit = PAGE_SIZE,
                        offset = 0,
                        type = filterValue.apiType
                    )
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
            result.fold(
                onSuccess = { response ->
                    if (response.isSuccessful) {
                        // With a null body, the list becomes empty, the count becomes 0 and
                        // hasMore is false. With 50 messages and a total of 120, hasMore is true.
                        response.body().let { body ->
                            _state.update { if (it.filter != filterValue) it else it.copy(
                                items = body?.messages ?: emptyList(),
                                isLoading = false,
                                isRefreshing = false,
                                unreadCount = body?.unread ?: 0,
                                hasMore = body != null && body.messages.size < body.total
                            ) }
                        }
                    } else {
                        // A non-2xx response shows its status code, for example "Error 404", and
                        // keeps the current items.
                        _state.update { it.copy(
                            error = "Error ${response.code()}",
                            isLoading = false,
                            isRefreshing = false
                        ) }
                    }
                },
                onFailure = { e ->
                    _state.update { it.copy(
                        error = e.message,
                        isLoading = false,
                        isRefreshing = false
                    ) }
                }
            )
        }
    }

    /**
     * Appends the next page (offset = items already loaded). Ignored while a load runs or when
     * the server reported no further items; a failure keeps the list and only clears the flag.
     */
    private fun loadMore() {
        val current = _state.value
        // This guard stops duplicate page requests and stops paging before the first page has
        // loaded.
        if (!current.hasMore || current.isLoadingMore || current.isLoading) return
        val filterValue = current.filter
        // With 50 items already held, the next request asks the server for offset 50 and limit 50.
        val offset = current.items.size
        viewModelScope.launch {
            _state.update { it.copy(isLoadingMore = true) }
            try {
                val response = inboxApi.getInbox(limit = PAGE_SIZE, offset = offset, type = filterValue.apiType)
                val body = response.body()
                _state.update { s ->
                    // A filter change during the request makes this page obsolete.
                    if (!response.isSuccessful || body == null || s.filter != filterValue) {
                        s.copy(isLoadingMore = false)
                    } else {
                        // distinctBy keeps the first copy of each id, so items that reappear in a
                        // shifted page are not duplicated. For example, 50 held items plus 50 new
                        // ones with 2 overlapping gives 98 items. With a total of 120, hasMore
                        // stays true. An empty page ends paging whatever the total says.
                        val merged = (s.items + body.messages).distinctBy { m -> m.id }
                        s.copy(
                            items = merged,
                            isLoadingMore = false,
                            unreadCount = body.unread,
                            hasMore = body.messages.isNotEmpty() && merged.size < body.total,
                        )
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                _state.update { it.copy(isLoadingMore = false) }
            }
        }
    }

    private fun loadRefresh() {
        load(isRefresh = true)
    }

    private fun markRead(messageId: String) {
        viewModelScope.launch {
            try {
                inboxApi.markAsRead(messageId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Failure is ignored; the local state is updated regardless
            }
            // Only the matching message is flagged read; the count drops by one only when that
            // message was present and unread, and never below zero.
            _state.update { current ->
                val wasUnread = current.items.any { it.id == messageId && !it.is_read }
                val updatedItems = current.items.map { msg ->
                    if (msg.id == messageId) msg.copy(is_read = true) else msg
                }
                current.copy(
                    items = updatedItems,
                    unreadCount = if (wasUnread) (current.unreadCount - 1).coerceAtLeast(0)
                    else current.unreadCount
                )
            }
        }
    }

    private fun markAllRead() {
        viewModelScope.launch {
            try {
                inboxApi.clearInbox()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Failure is ignored; the local state is updated regardless
            }
            // Every loaded item is flagged read and the count is set to 0, including unread
            // messages that are not loaded yet.
            _state.update { current ->
                current.copy(
                    items = current.items.map { it.copy(is_read = true) },
                    unreadCount = 0
                )
            }
        }
    }

    /**
     * For example, dismissing an unread message when the count is 3 brings it to 2. An unknown id
     * leaves both the list and the count unchanged.
     */
    private fun dismissMessage(messageId: String) {
        // Optimistic dismiss
        _state.update { current ->
            val msg = current.items.find { it.id == messageId }
            current.copy(
                items = current.items.filter { it.id != messageId },
                unreadCount = if (msg != null && !msg.is_read)
                    (current.unreadCount - 1).coerceAtLeast(0)
                else current.unreadCount
            )
        }
        viewModelScope.launch {
            try {
                inboxApi.dismiss(messageId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Reload on failure
                load()
            }
        }
    }

    private companion object {
        /**
         * The same page size is used as the limit for both the first load and each later page.
         */
        const val PAGE_SIZE = 50
    }
}
