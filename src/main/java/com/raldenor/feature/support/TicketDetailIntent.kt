/*
 * Actions the ticket detail screen can request: load a ticket by id, edit and send a reply, close
 * or reopen the ticket, show, dismiss or submit rated feedback, and clear an error.
 */
package com.raldenor.feature.support

sealed class TicketDetailIntent {
    data class LoadTicket(val ticketId: String) : TicketDetailIntent()
    data class UpdateReplyText(val text: String) : TicketDetailIntent()
    data object SendReply : TicketDetailIntent()
    data object CloseTicket : TicketDetailIntent()
    data object ReopenTicket : TicketDetailIntent()
    data object ShowFeedback : TicketDetailIntent()
    data object DismissFeedback : TicketDetailIntent()
    data class SubmitFeedback(val rating: Int, val comment: String) : TicketDetailIntent()
    data object ClearError : TicketDetailIntent()
}
