package com.raldenor.domain.support.model

/**
 * Result of fetching ticket messages
 */
data class MessageListResult(
    val messages: List<Message>,
    val total: Int,
    val page: Int,
    val totalPages: Int,
    val hasMore: Boolean
)
