/*
 * Holds the inbox search UI state as one immutable value, covering conversation, message,
 * direct-user and global searches; all but conversation search also keep results and an
 * in-progress flag.
 */
package com.raldenor.feature.inbox

/**
 * Defaults mean no search shown, empty queries and results, nothing loading; direct-user search
 * has no visibility flag.
 */
data class SearchState(
    val showConversationSearch: Boolean = false,
    val conversationQuery: String = "",
    val showMessageSearch: Boolean = false,
    val messageQuery: String = "",
    val messageResults: List<ChatMessageUi> = emptyList(),
    val isSearchingMessages: Boolean = false,
    val directQuery: String = "",
    val directResults: List<DirectUserSuggestionUi> = emptyList(),
    val isSearchingDirectUsers: Boolean = false,
    val showGlobalSearch: Boolean = false,
    val globalQuery: String = "",
    val globalResults: List<GlobalSearchResultUi> = emptyList(),
    val isSearchingGlobal: Boolean = false,
)
