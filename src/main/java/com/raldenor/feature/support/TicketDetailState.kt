package com.raldenor.feature.support

import com.raldenor.feature.support.model.Ticket
import com.raldenor.feature.support.model.TicketMessage

/**
 * State for TicketDetail screen.
 */
data class TicketDetailState(
    val isLoading: Boolean = false,
    val ticket: Ticket? = null,
    val messages: List<TicketMessage> = emptyList(),
    val replyText: String = "",
    val isSendingReply: Boolean = false,
    val error: String? = null,
    val showFeedbackDialog: Boolean = false
)
