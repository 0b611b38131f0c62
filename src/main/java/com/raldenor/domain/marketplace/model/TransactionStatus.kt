/*
 * Maps stored transaction status strings to enum constants; an unrecognized string falls back to
 * PENDING instead of throwing.
 */
package com.raldenor.domain.marketplace.model

enum class TransactionStatus(val value: String) {
    PENDING("pending"),
    COMPLETED("completed"),
    FAILED("failed"),
    CANCELLED("cancelled");

    companion object {
        fun fromValue(value: String): TransactionStatus {
            return entries.find { it.value == value } ?: PENDING
        }
    }
}
