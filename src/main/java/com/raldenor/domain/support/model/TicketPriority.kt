/*
 * Ticket priority levels, each tied to its lowercase string code.
 */
package com.raldenor.domain.support.model

enum class TicketPriority(val value: String) {
    LOW("low"),
    NORMAL("normal"),
    HIGH("high"),
    URGENT("urgent");

    companion object {
        /**
         * Matching is exact and case-sensitive, so any unknown code, such as "High", yields
         * NORMAL.
         */
        fun fromValue(value: String): TicketPriority =
            entries.find { it.value == value } ?: NORMAL
    }
}
