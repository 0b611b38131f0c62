/*
 * Maps status strings to constants that each carry their string value.
 */
package com.raldenor.domain.referral.model

/**
 * Referral withdrawal status values
 */
enum class WithdrawalStatus(val value: String) {
    PENDING("pending"),
    SENDING("sending"),
    UNKNOWN("unknown"),
    PROCESSING("processing"),
    COMPLETED("completed"),
    FAILED("failed"),
    CANCELLED("cancelled"),
    UNRECOGNIZED("unrecognized");

    companion object {
        fun fromValue(value: String): WithdrawalStatus {
            // Matching is exact and case-sensitive; any unmatched string, such as "Pending",
            // yields UNRECOGNIZED instead of throwing.
            return entries.find { it.value == value } ?: UNRECOGNIZED
        }
    }
}
