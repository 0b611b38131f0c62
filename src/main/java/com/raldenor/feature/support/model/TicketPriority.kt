package com.raldenor.feature.support.model

/**
 * Ticket priority as the support UI shows it; [key] is the wire value sent when a ticket is
 * created and matches domain.support.model.TicketPriority.value.
 */
enum class TicketPriority(val key: String) {
    LOW("low"),
    NORMAL("normal"),
    HIGH("high"),
    URGENT("urgent");

    companion object {
        /** Unknown keys read as NORMAL, as in the domain enum. */
        fun fromKey(key: String): TicketPriority = entries.find { it.key == key } ?: NORMAL
    }
}
