package com.raldenor.core.network.api

/** Wrapped list of messaging conversations. */
data class ListConversationsResponse(
    val conversations: List<MessagingConversationDto>,
)
