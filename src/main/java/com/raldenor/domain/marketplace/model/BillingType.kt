/*
 * Maps billing type strings to enum entries.
 */
package com.raldenor.domain.marketplace.model

/**
 * Billing type identified by its string value.
 */
enum class BillingType(val value: String) {
    SUBSCRIPTION_WEEK("subscription_week"),
    SUBSCRIPTION_MONTH("subscription_month"),
    PAY_AS_YOU_GO("payg");
    
    companion object {
        /**
         * Matching is exact and case-sensitive; any unknown string, such as "PAYG", falls back to
         * SUBSCRIPTION_WEEK.
         */
        fun fromValue(value: String): BillingType = 
            entries.find { it.value == value } ?: SUBSCRIPTION_WEEK
    }
}
