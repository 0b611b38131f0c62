package com.raldenor.feature.inbox

/**
 * Conversation list slice. showSearch/searchQuery are mirrored into SearchState
 * (showConversationSearch/conversationQuery) by the writers in InboxStateWriteSlices.kt.
 */
data class ConversationListState(
    val isLoading: Boolean = false,
    val conversations: List<ConversationUi> = emptyList(),
    val suggestedDirectUserIds: List<String> = emptyList(),
    val activeFilter: ConversationFilter = ConversationFilter.ALL,
    val showSearch: Boolean = false,
    val searchQuery: String = "",
)
