/*
 * Immutable snapshot of a support chat screen: ticket details, loaded messages, draft input, busy
 * flags, pending attachments, connection status and an error text.
 */
package com.raldenor.feature.support

import com.raldenor.feature.support.model.TicketStatus

/**
 * Defaults describe an idle, connected screen with no ticket, messages, draft text or error.
 */
data class ChatState(
    val ticketId: String? = null,
    val ticketSubject: String? = null,
    val ticketStatus: TicketStatus? = null,
    val messages: List<ChatMessage> = emptyList(),
    val inputText: String = "",
    val isLoading: Boolean = false,
    val isSending: Boolean = false,
    val isClosing: Boolean = false,
    val isTyping: Boolean = false,
    val isUploadingImage: Boolean = false,
    val pendingAttachments: List<com.raldenor.feature.support.ChatAttachment> = emptyList(),
    val typingIndicatorName: String? = null,
    val connectionStatus: ConnectionStatus = ConnectionStatus.CONNECTED,
    val error: String? = null
)
