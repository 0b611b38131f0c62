/*
 * Holds one admin direct message as an immutable value compared field by field.
 */
package com.raldenor.domain.server.model

/**
 * Reply fields default to null separately, and nothing here requires them to be set together.
 */
data class AdminDMMessage(
    val id: String,
    val seq: Long,
    val senderId: String,
    val senderRole: String,
    val messageType: String,
    val textContent: String?,
    val attachments: List<AdminDMMessageAttachment> = emptyList(),
    val reactions: List<AdminDMReactionSummary> = emptyList(),
    val replyToMessageId: String? = null,
    val replyToSeq: Long? = null,
    val replyToSenderId: String? = null,
    val replyToText: String? = null,
    val createdAt: String,
)
