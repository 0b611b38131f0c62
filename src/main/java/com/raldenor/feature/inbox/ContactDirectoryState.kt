package com.raldenor.feature.inbox

/**
 * Defaults start on page 1 with isLoading true, so the initial state shows loading rather than an
 * empty list.
 */
data class ContactDirectoryState(
    val users: List<DirectoryUserUi> = emptyList(),
    val filter: DirectoryFilter = DirectoryFilter.ALL,
    val query: String = "",
    val page: Int = 1,
    val hasMore: Boolean = false,
    val total: Int = 0,
    val isLoading: Boolean = true,
    val error: String? = null,
    /** userId of a user whose "open chat" call is in flight. */
    val creatingChatForUserId: String? = null,
    /** Conversation to open once a create-chat call resolves. */
    val openChatId: String? = null
)
