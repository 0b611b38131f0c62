/*
 * Actions sent to the ticket list screen's handler, covering loading, navigation, filtering and
 * error dismissal.
 */
package com.raldenor.feature.support

/**
 * Intents for TicketList screen.
 */
sealed class TicketListIntent {
    data object LoadTickets : TicketListIntent()
    data object RefreshTickets : TicketListIntent()
    /**
     * Identifies the ticket by its string id.
     */
    data class OpenTicket(val ticketId: String) : TicketListIntent()
    data object CreateNewTicket : TicketListIntent()
    data class SetFilter(val filter: TicketFilter) : TicketListIntent()
    data object ClearError : TicketListIntent()
}
