/*
 * Statuses a Dm request can hold, with UNKNOWN as the catch-all.
 */
package com.raldenor.feature.inbox

enum class DmRequestStatus {
    PENDING,
    ACCEPTED,
    REJECTED,
    CANCELLED,
    UNKNOWN;

    companion object {
        /**
         * Case-sensitive match on lowercase strings, so "Accepted" or "declined" maps to UNKNOWN.
         */
        fun from(value: String): DmRequestStatus {
            return when (value) {
                "accepted" -> ACCEPTED
                "pending" -> PENDING
                "rejected" -> REJECTED
                "cancelled" -> CANCELLED
                else -> UNKNOWN
            }
        }
    }
}
