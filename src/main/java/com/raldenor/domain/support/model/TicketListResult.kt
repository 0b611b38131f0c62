/*
 * Holds one page of tickets with the overall total and page counts.
 */
package com.raldenor.domain.support.model

data class TicketListResult(
    val tickets: List<Ticket>,
    val total: Int,
    val page: Int,
    val totalPages: Int
)
