/*
 * Pairs one ticket with its messages, a list that may be null rather than empty.
 */
package com.raldenor.data.support.dto

data class TicketDetailResponse(
    val ticket: TicketDto,
    val messages: List<MessageDto>? = null
)
