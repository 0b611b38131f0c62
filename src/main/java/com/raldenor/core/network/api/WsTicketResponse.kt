/*
 * Carries the ticket string and its expires_in value from that endpoint.
 */
package com.raldenor.core.network.api

data class WsTicketResponse(
    val ticket: String,
    val expires_in: Int
)
