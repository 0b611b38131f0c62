/*
 * Ticket list as sent by the server, with its total and page number.
 */
package com.raldenor.core.network.model.admin

data class SupportTicketsResponse(
    val tickets: List<SupportTicketItem>,
    val total: Int,
    val page: Int,
)
