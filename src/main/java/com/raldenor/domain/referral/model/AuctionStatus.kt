/*
 * Maps auction status strings to enum constants, matching text case-insensitively.
 */
package com.raldenor.domain.referral.model

enum class AuctionStatus(val value: String) {
    PENDING("pending"),
    ACTIVE("active"),
    FINISHED("finished"),
    CANCELLED("cancelled"),
    EXPIRED("expired");

    companion object {
        fun fromString(value: String): AuctionStatus {
            // Unknown input such as "closed" falls back to ACTIVE rather than failing.
            return entries.find { it.value.equals(value, ignoreCase = true) } ?: ACTIVE
        }
    }
}
