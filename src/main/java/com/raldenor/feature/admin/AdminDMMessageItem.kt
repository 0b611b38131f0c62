/*
 * Immutable record of one direct message that nests attachment and reaction records; both lists
 * default to empty, and messageType defaults to "text".
 */
package com.raldenor.feature.admin

data class AdminDMMessageItem(
    val id: String,
    val seq: Long,
    val senderRole: String,
    val messageType: String = "text",
    val textContent: String?,
    val attachments: List<AdminDMMessageAttachmentItem> = emptyList(),
    val reactions: List<AdminDMReactionItem> = emptyList(),
    val createdAt: String,
)
