/*
 * Describes one global search hit: its message, conversation, sequence number, text and creation
 * time.
 */
package com.raldenor.feature.inbox

data class GlobalSearchResultUi(
    val messageId: String,
    val conversationId: String,
    val seq: Long,
    val textContent: String?,
    val createdAt: String,
    val conversationType: String,
    val conversationName: String,
)
