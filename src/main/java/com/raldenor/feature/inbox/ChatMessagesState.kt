package com.raldenor.feature.inbox

/**
 * Immutable screen state; every field is a val, so updates go through copy(). Defaults describe an
 * empty chat: no conversation, zero cursors, and hasMoreMessages true before any page is loaded.
 */
data class ChatMessagesState(
    val selectedConversationId: String? = null,
    val isLoading: Boolean = false,
    val messages: List<ChatMessageUi> = emptyList(),
    val isSearching: Boolean = false,
    val searchQuery: String = "",
    val searchResults: List<ChatMessageUi> = emptyList(),
    val showSearch: Boolean = false,
    /** Read cursor last reported by the other participant. */
    val otherParticipantLastReadSeq: Long = 0L,
    /** Delivery cursor last reported by the other participant. */
    val otherParticipantLastDeliveredSeq: Long = 0L,
    val typingUsers: Map<String, String> = emptyMap(),
    val newMessagesWhileScrolledUp: Int = 0,
    /** Sequence number of the first unread incoming message; 0 when there is none. */
    val firstUnreadSeq: Long = 0L,

    // Pagination of older messages.
    val messagesCursor: String? = null,
    val hasMoreMessages: Boolean = true,
    val isLoadingMoreMessages: Boolean = false,
    val loadMoreError: String? = null
)
