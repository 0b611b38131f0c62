/*
 * Ticket lifecycle states, each tied to its lowercase string code.
 */
package com.raldenor.domain.support.model

enum class TicketStatus(val value: String) {
    OPEN("open"),
    IN_PROGRESS("in_progress"),
    WAITING_USER("waiting_user"),
    WAITING_AGENT("waiting_agent"),
    RESOLVED("resolved"),
    CLOSED("closed");

    companion object {
        /**
         * Matching is exact and case-sensitive, so any unknown code, such as "Closed" or "", falls
         * back to OPEN rather than failing.
         */
        fun fromValue(value: String): TicketStatus =
            entries.find { it.value == value } ?: OPEN
    }
}
