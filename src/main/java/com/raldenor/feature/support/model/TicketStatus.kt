package com.raldenor.feature.support.model

/**
 * Ticket status as the support UI shows it. The domain's WAITING_AGENT has no UI counterpart and is
 * mapped to IN_PROGRESS (see mapper/SupportMapper.kt).
 */
enum class TicketStatus(val key: String) {
    OPEN("open"),
    IN_PROGRESS("in_progress"),
    WAITING_USER("waiting_user"),
    RESOLVED("resolved"),
    CLOSED("closed");

    companion object {
        /** Unknown keys read as OPEN, as in the domain enum. */
        fun fromKey(key: String): TicketStatus = entries.find { it.key == key } ?: OPEN
    }
}
