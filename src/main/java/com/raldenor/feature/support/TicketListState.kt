package com.raldenor.feature.support

import com.raldenor.feature.support.model.Ticket

/**
 * State for TicketList screen.
 */
data class TicketListState(
    val isLoading: Boolean = false,
    val tickets: List<Ticket> = emptyList(),
    val filter: TicketFilter = TicketFilter.ALL,
    val error: String? = null,
    val isRefreshing: Boolean = false
)
