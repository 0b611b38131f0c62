package com.raldenor.feature.support

/**
 * Ticket filter options.
 */
enum class TicketFilter {
    /**
     * Default value of TicketListState.filter.
     */
    ALL,
    OPEN,
    IN_PROGRESS,
    RESOLVED,
    CLOSED
}
