/*
 * Maps each order lifecycle state to its lowercase string value.
 */
package com.raldenor.domain.marketplace.model

enum class OrderStatus(val value: String) {
    PENDING("pending"),
    /** Order wartet auf Admission */
    PENDING_ADMISSION("pending_admission"),
    ACTIVE("active"),
    PAUSED("paused"),
    GRACE("grace"),
    CANCELLED("cancelled"),
    COMPLETED("completed");

    companion object {
        /**
         * Unknown strings fall back to PENDING instead of throwing.
         */
        fun fromValue(value: String) = entries.find { it.value == value } ?: PENDING
    }
}
